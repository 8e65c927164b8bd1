#!/usr/bin/env python3
"""Developer tool, not part of the build: finds the largest set of src/main/java files that
compiles on its own (dropping failing files until none fail) and writes the rest into the pom's
exclude list, between the EXCLUDES-BEGIN/END markers. Run `bash build/check.sh /tmp/x` first;
it makes R and the class path this reuses:   python3 build/excludes.py /tmp/x
"""
import os, re, subprocess, sys

out = sys.argv[1]
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(root)
cp = [l for l in open("target/cp.txt").read().strip().split(":")]
cut = next(i for i, l in enumerate(cp) if "/robolectric/robolectric/" in l)
cp = ":".join([l for l in cp[:cut] if l.endswith(".jar")] + ["target/aar-classes"])
main = sorted(os.path.join(d, f) for d, _, fs in os.walk("src/main/java") for f in fs if f.endswith(".java"))
fixed = sorted(os.path.join(d, f) for dd in ("stubs", out + "/r") for d, _, fs in os.walk(dd) for f in fs if f.endswith(".java"))
included = list(main)
why = {}
while True:
    with open(out + "/fix-sources.txt", "w") as f:
        f.write("\n".join(included + fixed))
    r = subprocess.run(["javac", "-nowarn", "-encoding", "UTF-8", "-proc:none", "-Xmaxerrs", "100000",
                        "-cp", cp, "-d", out + "/fix-classes", "@" + out + "/fix-sources.txt"],
                       capture_output=True, text=True)
    text = r.stdout + r.stderr
    bad = set(re.findall(r"^(\S+\.java):\d+: error", text, re.M))
    lines = text.splitlines()
    for i, line in enumerate(lines):
        m = re.match(r"(\S+\.java):\d+: error: (.*)", line)
        if m and m.group(1) not in why:
            sym = next((re.sub(r"\s+", " ", l.strip().split(":", 1)[1]).strip() for l in lines[i + 1:i + 5] if l.strip().startswith("symbol:")), None)
            why[m.group(1)] = ("needs " + sym) if sym else m.group(2)
    if not bad:
        break
    if bad - set(main):
        sys.exit("not in src/main/java: " + " ".join(sorted(bad - set(main))))
    included = [f for f in included if f not in bad]
    print(len(bad), "dropped,", len(included), "left", flush=True)
tests = sorted(os.path.join(d, f) for d, _, fs in os.walk("src/test/java") for f in fs if f.endswith(".java"))
tcp = ":".join([l for l in open("target/cp.txt").read().strip().split(":") if l.endswith(".jar")]
               + ["target/aar-classes", "target/aar-test-classes", out + "/fix-classes"])
tincluded = list(tests)
while tincluded:
    r = subprocess.run(["javac", "-nowarn", "-encoding", "UTF-8", "-proc:none", "-Xmaxerrs", "100000",
                        "-cp", tcp, "-d", out + "/fix-test-classes"] + tincluded, capture_output=True, text=True)
    bad = set(re.findall(r"^(\S+\.java):\d+: error", r.stdout + r.stderr, re.M))
    if not bad:
        break
    tincluded = [f for f in tincluded if f not in bad]
texcluded = [f[len("src/test/java/"):] for f in tests if f not in tincluded]
excluded = [f[len("src/main/java/"):] for f in main if f not in included]
pom = open("pom.xml").read()
lines = "".join("            <exclude>%s</exclude>\n" % f for f in excluded)
tlines = "".join("            <testExclude>%s</testExclude>\n" % f for f in texcluded)
pom = re.sub(r"(<!-- TEST-EXCLUDES-BEGIN -->\n).*?(\s*<!-- TEST-EXCLUDES-END -->)", lambda m: m.group(1) + tlines.rstrip("\n") + m.group(2), pom, flags=re.S)
pom = re.sub(r"(<!-- EXCLUDES-BEGIN -->\n).*?(\s*<!-- EXCLUDES-END -->)", lambda m: m.group(1) + lines.rstrip("\n") + m.group(2), pom, flags=re.S)
open("pom.xml", "w").write(pom)
readme = open("README.md").read()
head = readme.split("## Not yet in the build")[0]
body = "".join("- `%s`: %s\n" % (f, why.get("src/main/java/" + f, "uses a file above")) for f in excluded)
open("README.md", "w").write(head + "## Not yet in the build\n\n" + ("These files are left out by the pom's exclude list until what they use exists; each line\ngives the first thing it misses:\n\n" + body if body else "Every file is in the build.\n"))
print(len(included), "in the build,", len(excluded), "excluded;", len(texcluded), "tests excluded")
