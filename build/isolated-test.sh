#!/usr/bin/env bash
# Developer aid: runs Maven tests in a private copy of the work tree, with the replacement servers
# on a loopback address of its own, so that several runs can go on at once.
# Usage: build/isolated-test.sh NAME N [maven args...]   (N: the last byte of 127.0.0.N, 2..250)
set -euo pipefail
name=$1; n=$2; shift 2
root=$(cd "$(dirname "$0")/.." && pwd)
copy=/tmp/wt-$name
mkdir -p "$copy"
rsync -a --delete --exclude target --exclude .git "$root"/ "$copy"/
sed -i "s/127\.0\.0\.1 /127.0.0.$n /" "$copy/stubs/hosts"
sed -i "s/-Dsmsfree.dns.probe=127.0.0.1/-Dsmsfree.dns.probe=127.0.0.$n/" "$copy/pom.xml"
sed -i "s|-Djdk.net.hosts.file=|-Dreplacement.address=127.0.0.$n -Djdk.net.hosts.file=|" "$copy/pom.xml"
cd "$copy"
mvn -B -o "$@"
