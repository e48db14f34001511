#!/usr/bin/env bash
# Developer aid: compiles the WHOLE tree (no exclusion list) with javac, so that each part can see
# the errors left in its own files.  Usage: build/javac-all.sh OUT_DIR  -> OUT_DIR/errors.txt
# Several may run at once, each with its own OUT_DIR.
set -uo pipefail
out=${1:?usage: build/javac-all.sh OUT_DIR}
root=$(cd "$(dirname "$0")/.." && pwd)
cd "$root"
mkdir -p "$out"
out=$(cd "$out" && pwd)
mkdir -p target
(
  flock 9
  if [ ! -s target/cp-main.txt ] || [ pom.xml -nt target/cp-main.txt ]; then
    mvn -q -B dependency:copy-dependencies@main-aars dependency:copy-dependencies@test-aars \
      dependency:build-classpath -Dmdep.includeScope=compile -Dmdep.outputFile=target/cp-main.txt >/dev/null
  fi
) 9>target/.cp.lock
mkdir -p "$out/target"
ln -sfn "$root/target/aars" "$out/target/aars"
bash build/prepare.sh "$out/target" > "$out/aapt.txt" 2>&1 || { echo "aapt failed: see $out/aapt.txt"; tail -5 "$out/aapt.txt"; }
cp=$(tr ':' '\n' < target/cp-main.txt | grep -v '\.aar$' | paste -sd:)
find src/main/java stubs/java "$out/target/generated-sources/r" -name '*.java' \
  -not -path '*/com/google/firebase/auth/a/a/*' > "$out/sources.txt"
rm -rf "$out/classes"; mkdir -p "$out/classes"
javac -nowarn -proc:none -XDshould-stop.ifError=FLOW -encoding UTF-8 --release 17 -Xmaxerrs 100000 -J-Xmx6g \
  -cp "$out/target/classes:$cp" -d "$out/classes" @"$out/sources.txt" > "$out/errors.txt" 2>&1
echo "javac exit $?; $(grep -c ': error:' "$out/errors.txt") errors in $(grep ': error:' "$out/errors.txt" | cut -d: -f1 | sort -u | wc -l) files -> $out/errors.txt"
