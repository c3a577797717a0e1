#!/usr/bin/env python3
"""Swaps two resource type ids of the app package (0x7f) in aapt's output: resources.arsc and the
binary XML files in the resource apk, and the R.java files.

Why: the code uses numeric resource ids with anim at type 0x01 and attr at type 0x04 (as aapt2 lays
them out), but Debian's aapt v1 insists that attr is type 0x01 ("First type is not attr!"). aapt.sh
therefore builds with the two type ids exchanged in public*.xml and this script exchanges them back.
usage: swaptypes.py RESOURCE_APK R_JAVA_DIR [A B]   (default A=0x01, B=0x04)
"""
import os, re, struct, sys, zipfile

A, B = (int(sys.argv[3], 16), int(sys.argv[4], 16)) if len(sys.argv) > 4 else (0x01, 0x04)
REF_TYPES = (0x01, 0x02, 0x07, 0x08)  # reference, attribute, dynamic reference, dynamic attribute


def swap_type(t):
    return B if t == A else A if t == B else t


def swap_id(v):
    if v >> 24 == 0x7f:
        return (v & 0xff00ffff) | (swap_type((v >> 16) & 0xff) << 16)
    return v


def fix_u32(buf, off):
    struct.pack_into('<I', buf, off, swap_id(struct.unpack_from('<I', buf, off)[0]))


def fix_value(buf, off):
    # Res_value: uint16 size, uint8 res0, uint8 dataType, uint32 data
    if buf[off + 3] in REF_TYPES:
        fix_u32(buf, off + 4)


def fix_arsc(buf):
    _, hsize, size = struct.unpack_from('<HHI', buf, 0)
    off = hsize
    while off < size:
        ctype, chsize, csize = struct.unpack_from('<HHI', buf, off)
        if ctype == 0x0200:
            fix_package(buf, off, chsize, csize)
        off += csize


def fix_package(buf, start, hsize, size):
    type_strings = struct.unpack_from('<I', buf, start + 8 + 4 + 256)[0]
    # the type string pool is indexed by type id - 1: exchange the two offsets
    pool = start + type_strings
    count = struct.unpack_from('<I', buf, pool + 8)[0]
    if max(A, B) <= count:
        offs = pool + struct.unpack_from('<H', buf, pool + 2)[0]
        a, b = offs + 4 * (A - 1), offs + 4 * (B - 1)
        va, vb = buf[a:a + 4], buf[b:b + 4]
        buf[a:a + 4], buf[b:b + 4] = vb, va
    off = start + hsize
    while off < start + size:
        ctype, chsize, csize = struct.unpack_from('<HHI', buf, off)
        if ctype == 0x0202:  # type spec
            buf[off + 8] = swap_type(buf[off + 8])
        elif ctype == 0x0201:  # type
            buf[off + 8] = swap_type(buf[off + 8])
            flags = buf[off + 9]
            count, entries = struct.unpack_from('<II', buf, off + 12)
            assert flags == 0, 'sparse or 16-bit offsets are not written by aapt v1'
            for i in range(count):
                eo = struct.unpack_from('<I', buf, off + chsize + 4 * i)[0]
                if eo == 0xffffffff:
                    continue
                e = off + entries + eo
                esize, eflags = struct.unpack_from('<HH', buf, e)
                if eflags & 0x0001:  # complex: ResTable_map_entry
                    fix_u32(buf, e + 8)  # parent
                    n = struct.unpack_from('<I', buf, e + 12)[0]
                    m = e + esize
                    for _ in range(n):
                        fix_u32(buf, m)  # name (attribute id)
                        fix_value(buf, m + 4)
                        m += 12
                else:
                    fix_value(buf, e + esize)
        off += csize


def fix_xml(buf):
    _, hsize, size = struct.unpack_from('<HHI', buf, 0)
    off = hsize
    while off < size:
        ctype, chsize, csize = struct.unpack_from('<HHI', buf, off)
        if ctype == 0x0180:  # resource map
            for p in range(off + chsize, off + csize, 4):
                fix_u32(buf, p)
        elif ctype == 0x0102:  # start element
            ext = off + chsize
            astart, asize, acount = struct.unpack_from('<HHH', buf, ext + 8)
            for i in range(acount):
                fix_value(buf, ext + astart + i * asize + 12)
        elif ctype == 0x0104:  # CDATA
            fix_value(buf, off + chsize + 4)
        off += csize


def fix_apk(path):
    with zipfile.ZipFile(path) as z:
        items = [(i, z.read(i.filename)) for i in z.infolist()]
    with zipfile.ZipFile(path + '.tmp', 'w') as out:
        for info, data in items:
            buf = bytearray(data)
            if info.filename == 'resources.arsc':
                fix_arsc(buf)
            elif info.filename.endswith('.xml') and buf[:2] == b'\x03\x00':
                fix_xml(buf)
            out.writestr(info, bytes(buf))
    os.replace(path + '.tmp', path)


def fix_r(root):
    pat = re.compile(r'0x7f(%02x|%02x)([0-9a-f]{4})' % (A, B))
    for d, _, files in os.walk(root):
        for f in files:
            if f == 'R.java':
                p = os.path.join(d, f)
                with open(p) as fh:
                    s = fh.read()
                s = pat.sub(lambda m: '0x7f%02x%s' % (swap_type(int(m.group(1), 16)), m.group(2)), s)
                with open(p, 'w') as fh:
                    fh.write(s)


if __name__ == '__main__':
    fix_apk(sys.argv[1])
    fix_r(sys.argv[2])
