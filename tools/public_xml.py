#!/usr/bin/env python3
"""Pins aapt's resource ids to the given R.java.

Writes src/main/res/values/ids.xml (every R.id) and src/main/res/values/public.xml
(one entry for each resource defined under src/main/res, with its number from R.java).
Run from the project's root after adding or removing a resource: python3 tools/public_xml.py"""
import os, re, sys
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, "src/main/res")
R_JAVA = os.path.join(ROOT, "src/main/java/com/fenbelia/R.java")

ids = {}
kind = None
for line in open(R_JAVA, encoding="utf-8"):
    m = re.search(r"public static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.search(r"public static final int (\w+)\s*=\s*(\d+);", line)
    if m and kind != "styleable":
        ids.setdefault(kind, {})[m.group(1)] = int(m.group(2))

with open(os.path.join(RES, "values/ids.xml"), "w", encoding="utf-8") as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for name in sorted(ids["id"], key=ids["id"].get):
        f.write(f'    <item type="id" name="{name}"/>\n')
    f.write("</resources>\n")

defined = set()
for d in sorted(os.listdir(RES)):
    kind = d.split("-")[0]
    for fn in os.listdir(os.path.join(RES, d)):
        path = os.path.join(RES, d, fn)
        if kind != "values":
            defined.add((kind, fn.split(".")[0]))
            continue
        if fn == "public.xml":
            continue
        for el in ET.parse(path).getroot():
            t = el.tag
            if t == "declare-styleable":
                for a in el.findall("attr"):
                    if ":" not in a.get("name"):
                        defined.add(("attr", a.get("name")))
                continue
            if t in ("item",):
                t = el.get("type")
            if t in ("string-array", "integer-array", "array"):
                t = "array"
            defined.add((t, el.get("name")))

def num(x):
    return ids.get(x[0], {}).get(x[1].replace(".", "_"))

missing = sorted(x for x in defined if num(x) is None)
if missing:
    sys.exit("not in R.java: %s" % missing)
with open(os.path.join(RES, "values/public.xml"), "w", encoding="utf-8") as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for kind, name in sorted(defined, key=num):
        f.write(f'    <public type="{kind}" name="{name}" id="0x{num((kind, name)):08x}"/>\n')
    f.write("</resources>\n")
