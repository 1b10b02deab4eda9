#!/usr/bin/env python3
"""Keeps the resource ids equal to the committed R.java.

Scans src/main/res and the zxing AAR's res (target/zxing-aar/res, there after `mvn initialize`),
writes src/main/res/values/ids.xml (every id that a layout makes, so that it can be pinned) and
src/main/res/values/public.xml (each resource that exists, with the id that
mylincolnmobilecn/R.java gives it). A resource that R.java lacks is reported and makes the exit
status 1. Run from anywhere: python3 tools/res_public.py
"""
import os
import re
import sys
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES_DIRS = [os.path.join(ROOT, 'src/main/res'), os.path.join(ROOT, 'target/zxing-aar/res')]
R_JAVA = os.path.join(ROOT, 'src/main/java/com/accenture/lincoln/mylincolnmobilecn/R.java')
IDS_XML = os.path.join(RES_DIRS[0], 'values/ids.xml')
PUBLIC_XML = os.path.join(RES_DIRS[0], 'values/public.xml')
ARRAYS = ('array', 'string-array', 'integer-array')


def read_r():
    """(type, field) -> id for every int field of R.java, styleable left out."""
    ids, cls = {}, None
    for line in open(R_JAVA, encoding='utf-8'):
        m = re.match(r'\s*public static final class (\w+)', line)
        if m:
            cls = m.group(1)
            continue
        m = re.match(r'\s*public static final int (\w+) = (-?\d+);', line)
        if m and cls != 'styleable':
            ids[(cls, m.group(1))] = int(m.group(2))
    return ids


def add_attr(el, found):
    name = el.get('name')
    if name.startswith('android:'):
        return
    found.add(('attr', name))
    for value in el:  # enum and flag values are ids
        found.add(('id', value.get('name')))


def scan_values(path, found, ids):
    for el in ET.parse(path).getroot():
        name = el.get('name')
        if name is None or el.tag == 'public':
            continue
        if el.tag == 'declare-styleable':
            for attr in el.findall('attr'):
                add_attr(attr, found)
        elif el.tag == 'attr':
            add_attr(el, found)
        elif el.tag == 'item':
            found.add((el.get('type'), name))
            if el.get('type') == 'id':
                ids.add(name)
        else:
            found.add(('array' if el.tag in ARRAYS else el.tag, name))


def scan(found, ids):
    for res in RES_DIRS:
        for folder in sorted(os.listdir(res)):
            kind = folder.split('-')[0]
            for name in sorted(os.listdir(os.path.join(res, folder))):
                path = os.path.join(res, folder, name)
                if name.startswith('.') or path in (PUBLIC_XML, IDS_XML):
                    continue
                if kind == 'values':
                    scan_values(path, found, ids)
                    continue
                found.add((kind, name.split('.')[0]))
                if name.endswith('.xml'):
                    ids.update(re.findall(r'@\+id/(\w+)', open(path, encoding='utf-8').read()))


def write(path, comment, lines):
    with open(path, 'w', encoding='utf-8') as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- %s -->\n<resources>\n' % comment)
        out.writelines('    %s\n' % line for line in lines)
        out.write('</resources>\n')


def main():
    if not os.path.isdir(RES_DIRS[1]):
        print('error: %s is missing; run mvn initialize first' % RES_DIRS[1], file=sys.stderr)
        return 2
    r_ids = read_r()
    found, ids = set(), set()
    scan(found, ids)
    found.update(('id', name) for name in ids)
    write(IDS_XML, 'Every id that the layouts make, so that public.xml can pin it (tools/res_public.py).',
          ['<item type="id" name="%s" />' % name for name in sorted(ids)])

    entries, missing = [], []
    for kind, name in found:
        value = r_ids.get((kind, name.replace('.', '_')))
        if value is None:
            missing.append('%s/%s' % (kind, name))
        else:
            entries.append((kind, value, name))
    write(PUBLIC_XML, 'Ids from the committed mylincolnmobilecn/R.java (tools/res_public.py).',
          ['<public type="%s" name="%s" id="0x%08x" />' % (kind, name, value)
           for kind, value, name in sorted(entries)])
    print('public.xml: %d resources, ids.xml: %d ids' % (len(entries), len(ids)))
    for item in sorted(missing):
        print('error: %s exists but is not in R.java' % item, file=sys.stderr)
    return 1 if missing else 0


if __name__ == '__main__':
    sys.exit(main())
