#!/usr/bin/env python3
"""Writes one R class per library package with only the symbols of that library's R.txt,
at the values of the app's R.txt (what the Android Gradle plugin does for AARs).
Usage: library_r.py APP_R.txt OUT_DIR package=lib/R.txt ..."""
import collections, os, sys

app_r, out = sys.argv[1], sys.argv[2]
values = {}
for line in open(app_r):
    jtype, rtype, name, value = line.rstrip("\n").split(" ", 3)
    values[(rtype, name)] = (jtype, value)

symbols = collections.defaultdict(set)
for arg in sys.argv[4:]:
    package, r_txt = arg.split("=", 1)
    if package == "com.selrino.selrino" or not os.path.exists(r_txt):
        continue
    for line in open(r_txt):
        parts = line.split(" ", 3)
        if len(parts) == 4 and (parts[1], parts[2]) in values:
            symbols[package].add((parts[1], parts[2]))

for package, entries in symbols.items():
    by_type = collections.defaultdict(list)
    for rtype, name in sorted(entries):
        by_type[rtype].append(name)
    lines = ["package %s;" % package, "", "public final class R {"]
    for rtype, names in sorted(by_type.items()):
        lines.append("  public static final class %s {" % rtype)
        for name in names:
            jtype, value = values[(rtype, name)]
            lines.append("    public static %s %s = %s;" % (jtype, name, value))
        lines.append("  }")
    lines.append("}")
    path = os.path.join(out, *package.split("."))
    os.makedirs(path, exist_ok=True)
    with open(os.path.join(path, "R.java"), "w") as f:
        f.write("\n".join(lines) + "\n")
