#!/usr/bin/env python3
"""Lists the native methods declared in the Java sources and the JNI symbol each needs.

Usage: natives.py [--sig] FILE.java...
Prints one JNI symbol name per line (with --sig also the static flag and the JNI descriptor).
Overloaded natives within a class get the long form (__ + mangled argument descriptor).
"""
import re
import sys

PRIMS = {'boolean': 'Z', 'byte': 'B', 'char': 'C', 'short': 'S', 'int': 'I',
         'long': 'J', 'float': 'F', 'double': 'D', 'void': 'V'}
JAVA_LANG = {'String', 'Object', 'Class', 'Throwable', 'Integer', 'Long', 'Boolean',
             'Byte', 'Short', 'Character', 'Float', 'Double', 'Number'}


def strip_comments(src):
    src = re.sub(r'/\*.*?\*/', ' ', src, flags=re.S)
    src = re.sub(r'//[^\n]*', ' ', src)
    return src


def descriptor(jtype, imports, package):
    dims = jtype.count('[]')
    base = jtype.replace('[]', '').strip()
    base = re.sub(r'<.*>', '', base)
    if base in PRIMS:
        d = PRIMS[base]
    else:
        if '.' in base:
            fq = base
        elif base in imports:
            fq = imports[base]
        elif base in JAVA_LANG:
            fq = 'java.lang.' + base
        else:
            fq = package + '.' + base
        d = 'L' + fq.replace('.', '/') + ';'
    return '[' * dims + d


def mangle(s):
    out = []
    for ch in s:
        if ch == '/' or ch == '.':
            out.append('_')
        elif ch == '_':
            out.append('_1')
        elif ch == ';':
            out.append('_2')
        elif ch == '[':
            out.append('_3')
        elif ch.isascii() and ch.isalnum():
            out.append(ch)
        else:
            out.append('_0%04x' % ord(ch))
    return ''.join(out)


DECL = re.compile(r'((?:\b(?:public|private|protected|static|final|synchronized|native)\b\s*)+)'
                  r'([\w.$]+(?:\s*<[^>]*>)?(?:\s*\[\s*\])*)\s+(\w+)\s*\(([^)]*)\)\s*(?:throws[^;{]*)?;')


def natives(path):
    src = strip_comments(open(path, encoding='utf-8').read())
    package = re.search(r'\bpackage\s+([\w.]+)\s*;', src).group(1)
    imports = {m.group(1).split('.')[-1]: m.group(1)
               for m in re.finditer(r'\bimport\s+([\w.]+)\s*;', src)}
    cls = re.search(r'\bclass\s+(\w+)', src).group(1)
    found = []
    for m in DECL.finditer(src):
        mods, ret, name, params = m.groups()
        if 'native' not in mods.split():
            continue
        args = []
        for p in [p.strip() for p in params.split(',') if p.strip()]:
            p = re.sub(r'\bfinal\b', '', p).strip()
            t, n = p.rsplit(None, 1)
            t += '[]' * n.count('[]')
            args.append(descriptor(t.replace(' ', ''), imports, package))
        found.append({'class': package + '.' + cls, 'name': name,
                      'static': 'static' in mods.split(),
                      'args': args, 'ret': descriptor(ret.replace(' ', ''), imports, package)})
    counts = {}
    for f in found:
        counts[f['name']] = counts.get(f['name'], 0) + 1
    for f in found:
        sym = 'Java_' + mangle(f['class']) + '_' + mangle(f['name'])
        if counts[f['name']] > 1:
            sym += '__' + mangle(''.join(f['args']))
        f['symbol'] = sym
        f['sig'] = '(' + ''.join(f['args']) + ')' + f['ret']
    return found


if __name__ == '__main__':
    args = sys.argv[1:]
    sig = False
    if args and args[0] == '--sig':
        sig = True
        args = args[1:]
    for path in args:
        for f in natives(path):
            if sig:
                print(f['symbol'], 'static' if f['static'] else 'instance', f['sig'])
            else:
                print(f['symbol'])
