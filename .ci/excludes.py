#!/usr/bin/env python3
"""Finds which source files don't compile yet and (with --write) puts them in the pom's <excludes> block.

Compiles src/main/java, stubs/java and the generated R with javac, drops every file that has an error
(and the files that import a dropped class), and repeats until the rest compiles; then the same for
src/test/java and stubs/shadows against it, into <testExcludes>.
Needs `mvn generate-sources` first (R, the AAR jars); writes target/cp-compile.txt and cp-test.txt on its own.
  python3 .ci/excludes.py [--write] [--out DIR]
"""
import os, re, shutil, subprocess, sys, glob, tempfile

ROOTS = ["src/main/java", "stubs/java", "target/generated-sources/r"]
TEST_ROOTS = ["src/test/java", "stubs/shadows"]
ERR = re.compile(r"^(/[^:]+\.java):(\d+): error: (.*)$")


def classpath(scope="compile"):
    name = "target/cp-%s.txt" % scope
    if not os.path.exists(name):
        subprocess.run(["mvn", "-q", "-B", "-o", "dependency:build-classpath", "-Dmdep.outputFile=" + name,
                        "-Dmdep.includeScope=" + scope], check=True, stdout=subprocess.DEVNULL)
    cp = [p for p in open(name).read().strip().split(":") if not p.endswith(".aar")]
    cp += sorted(glob.glob("target/aar-jars/*/classes.jar"))
    return ":".join(p for p in cp if scope == "test" or "monitor-" not in p)


def sources(roots):
    files = {}
    for root in roots:
        for d, _, fs in os.walk(root):
            for f in fs:
                if f.endswith(".java"):
                    path = os.path.abspath(os.path.join(d, f))
                    files[path] = os.path.relpath(path, os.path.abspath(root))
    return files


def javac(files, out, cp):
    with tempfile.NamedTemporaryFile("w", suffix=".txt", delete=False) as lst:
        lst.write("\n".join(files))
    r = subprocess.run(["javac", "-d", out, "-cp", cp, "-proc:none", "-nowarn", "-encoding", "UTF-8",
                        "-Xmaxerrs", "1000000", "-implicit:none", "--release", "17", "@" + lst.name],
                       capture_output=True, text=True)
    os.unlink(lst.name)
    return r.returncode, r.stdout + r.stderr


def class_of(rel):
    return rel[:-5].replace("/", ".")


def prune(roots, out, cp, logname):
    files = sources(roots)
    live = set(files)
    dropped = {}
    log = open(logname, "w")
    for it in range(60):
        if not live:
            break
        shutil.rmtree(out, ignore_errors=True)  # no class of a dropped file may stay behind
        os.makedirs(out)
        rc, text = javac(sorted(live), out, cp)
        bad = {}
        for line in text.splitlines():
            m = ERR.match(line)
            if m and m.group(1) in live:
                bad.setdefault(m.group(1), []).append(m.group(2) + ": " + m.group(3))
        if rc == 0:
            break
        if not bad:
            print(text[-4000:])
            sys.exit("javac failed with no file to drop")
        for f, errs in bad.items():
            log.write("== %s\n%s\n" % (files[f], "\n".join(errs)))
            dropped[f] = errs
        live -= set(bad)
        # files that import a dropped class can't compile either
        gone = {class_of(files[f]) for f in dropped}
        changed = True
        while changed:
            changed = False
            for f in sorted(live):
                src = open(f, encoding="utf-8", errors="replace").read()
                for imp in re.findall(r"^import\s+(?:static\s+)?([\w.]+)\s*;", src, re.M):
                    if imp in gone or any(imp.startswith(g + ".") for g in gone):
                        dropped[f] = ["imports " + imp]
                        log.write("== %s\nimports dropped %s\n" % (files[f], imp))
                        live.discard(f)
                        gone.add(class_of(files[f]))
                        changed = True
                        break
        print("pass %d: %d files dropped, %d compile so far" % (it + 1, len(dropped), len(live)), flush=True)
    log.close()
    rels = sorted(files[f] for f in dropped if not f.startswith(os.path.abspath("target")))
    print("%d of %d files don't compile; errors in %s" % (len(rels), len(files), logname))
    return rels


def write(tag, rels):
    pom = open("pom.xml").read()
    block = "".join("            <%s>%s</%s>\n" % (tag[:-1], r, tag[:-1]) for r in rels)
    pom, n = re.subn(r"(<%s>\n)(?:\s*<%s>[^<]*</%s>\n)*(\s*</%s>)" % (tag, tag[:-1], tag[:-1], tag),
                     lambda m: m.group(1) + block + m.group(2), pom, count=1)
    assert n == 1, tag
    open("pom.xml", "w").write(pom)


def main():
    args = sys.argv[1:]
    out = args[args.index("--out") + 1] if "--out" in args else tempfile.mkdtemp(prefix="excl-")
    for d in ("/main", "/test"):
        shutil.rmtree(out + d, ignore_errors=True)
        os.makedirs(out + d)
    rels = prune(ROOTS, out + "/main", classpath(), os.path.join(out, "errors.txt"))
    trels = prune(TEST_ROOTS, out + "/test", out + "/main:" + classpath("test"), os.path.join(out, "test-errors.txt"))
    if "--write" in args:
        write("excludes", rels)
        write("testExcludes", trels)
        print("pom.xml excludes written")


if __name__ == "__main__":
    main()
