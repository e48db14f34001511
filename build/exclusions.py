#!/usr/bin/env python3
"""Lead's aid: finds the largest set of source files that compiles on its own (dropping the files
with errors until none are left) and writes the rest into pom.xml between the EXCLUDES markers.
Run after build/javac-all.sh OUT (it reuses OUT's class path and R).  Usage: build/exclusions.py OUT"""
import os, re, subprocess, sys

out = os.path.abspath(sys.argv[1])
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(root)
cp = ":".join(p for p in open("target/cp-main.txt").read().strip().split(":") if not p.endswith(".aar"))
cp = out + "/target/classes:" + cp
sources = [l.strip() for l in open(out + "/sources.txt") if l.strip()]
own = [s for s in sources if s.startswith("src/main/java/")]
fixed = [s for s in sources if not s.startswith("src/main/java/")]
current = list(own)
while True:
    with open(out + "/fix-sources.txt", "w") as f:
        f.write("\n".join(current + fixed) + "\n")
    r = subprocess.run(["javac", "-nowarn", "-proc:none", "-encoding", "UTF-8", "--release", "17",
                        "-Xmaxerrs", "100000", "-J-Xmx6g", "-cp", cp, "-d", out + "/fix-classes",
                        "@" + out + "/fix-sources.txt"], capture_output=True, text=True)
    bad = set()
    for line in (r.stdout + r.stderr).splitlines():
        m = re.match(r"^(\S+\.java):\d+: error:", line)
        if m:
            bad.add(os.path.relpath(os.path.abspath(m.group(1)), root))
    bad_fixed = [b for b in bad if not b.startswith("src/main/java/")]
    if bad_fixed:
        print("errors outside src/main/java:", bad_fixed[:5]); 
        current = [s for s in current if s not in bad]
        fixed = [s for s in fixed if s not in bad]
    print(f"{len(current)} files, {len(bad)} with errors", flush=True)
    if not bad:
        break
    current = [s for s in current if s not in bad]
excluded = sorted(set(own) - set(current))
pom = open("pom.xml").read()
lines = "".join(f"            <exclude>{e[len('src/main/java/'):]}</exclude>\n" for e in excluded)
pom = re.sub(r"(<!-- EXCLUDES-BEGIN[^\n]*\n).*?(\s*<!-- EXCLUDES-END -->)", lambda m: m.group(1) + lines.rstrip("\n") + m.group(2), pom, flags=re.S)
open("pom.xml", "w").write(pom)
print(f"{len(excluded)} files excluded, {len(current)} compile")
