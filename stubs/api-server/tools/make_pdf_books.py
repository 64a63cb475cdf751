#!/usr/bin/env python3
# Stand-in data of the app's server (stubs/api-server): writes the files of the PDF books of
# data/books.json (those with "book_parse_file_name") under data/files/files/<company>/pdf/<book>/,
# as the download worker reads them: one small single-page PDF per page, each cut into a body and
# an auth part; the bodies joined give the big PDF, the auth parts the auth ("keya") file, and two
# page maps {"md5","filesize","pagenumber","pages":[{"page","start","end","md5"}]} give each page's
# bytes in them. The media package (a zip) holds linkSetting.txt, pageBgm.txt, menu.txt, link.txt,
# media.txt. Run from anywhere: python3 stubs/api-server/tools/make_pdf_books.py
import hashlib, io, json, os, zipfile

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'data')
AUTH_BYTES = 64  # the tail of each page PDF that goes into the auth file
# a line of text on some pages, so a word stands on two pages for the reader's search
PAGE_LINES = {2: 'The lighthouse keeper wakes.', 4: 'A lighthouse in the fog.'}


def page_pdf(title, page, pages, width, height):
    text = '%s - page %d of %d' % (title, page, pages)
    esc = text.replace('\\', '\\\\').replace('(', '\\(').replace(')', '\\)')
    stream = ('BT /F1 18 Tf 40 %d Td (%s) Tj ET\n' % (height - 80, esc) +
              'BT /F1 72 Tf %d %d Td (%d) Tj ET\n' % (width // 2 - 30, height // 2, page) +
              ('BT /F1 14 Tf 40 %d Td (%s) Tj ET\n' % (height // 4, PAGE_LINES[page]) if page in PAGE_LINES else '')).encode('latin-1')
    objs = [
        b'<< /Type /Catalog /Pages 2 0 R >>',
        b'<< /Type /Pages /Kids [3 0 R] /Count 1 >>',
        ('<< /Type /Page /Parent 2 0 R /MediaBox [0 0 %d %d] /Contents 4 0 R '
         '/Resources << /Font << /F1 5 0 R >> >> >>' % (width, height)).encode(),
        b'<< /Length %d >>\nstream\n' % len(stream) + stream + b'endstream',
        b'<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>',
    ]
    out = io.BytesIO()
    out.write(b'%PDF-1.4\n')
    offsets = []
    for i, o in enumerate(objs, 1):
        offsets.append(out.tell())
        out.write(b'%d 0 obj\n' % i + o + b'\nendobj\n')
    xref = out.tell()
    out.write(b'xref\n0 %d\n0000000000 65535 f \n' % (len(objs) + 1))
    for off in offsets:
        out.write(b'%010d 00000 n \n' % off)
    out.write(b'trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n' % (len(objs) + 1, xref))
    return out.getvalue()


def page_map(parts):
    pages, pos, whole = [], 0, b''.join(parts)
    for i, part in enumerate(parts, 1):
        pages.append({'page': i, 'start': pos, 'end': pos + len(part) - 1, 'md5': hashlib.md5(part).hexdigest()})
        pos += len(part)
    return {'md5': hashlib.md5(whole).hexdigest(), 'filesize': len(whole), 'pagenumber': len(parts), 'pages': pages}


def main():
    books = json.load(open(os.path.join(DATA, 'books.json')))
    for b in books:
        names = b.get('book_parse_file_name')
        if not names or 'pdf_nm' not in names:
            continue
        pages = b['book_page']
        folder = os.path.join(DATA, 'files', 'files', b['company_identifier'], 'pdf', b['book_identifier'])
        os.makedirs(folder, exist_ok=True)
        bodies, auths = [], []
        for p in range(1, pages + 1):
            pdf = page_pdf(b['book_name'], p, pages, b['book_width'], b['book_height'])
            bodies.append(pdf[:-AUTH_BYTES])
            auths.append(pdf[-AUTH_BYTES:])
        open(os.path.join(folder, names['pdf_nm']), 'wb').write(b''.join(bodies))
        open(os.path.join(folder, names['keya_nm']), 'wb').write(b''.join(auths))
        json.dump(page_map(bodies), open(os.path.join(folder, names['pdf_mapping_nm']), 'w'))
        json.dump(page_map(auths), open(os.path.join(folder, names['auth_mapping_nm']), 'w'))
        menu = [{'menu_book_id': b['book_id'], 'menu_level': 1, 'menu_page': 1, 'menu_order': 1, 'menu_value': 'Cover'},
                {'menu_book_id': b['book_id'], 'menu_level': 1, 'menu_page': 2, 'menu_order': 2, 'menu_value': 'Chapter 1'}]
        setting = [{'link_book_id': b['book_id'], 'link_type': 1, 'link_display': 1, 'link_blink': 0,
                    'link_border_color': '3366CC', 'link_fill_color': '99BBEE',
                    'link_border_opacity': 80, 'link_fill_opacity': 30}]
        with zipfile.ZipFile(os.path.join(folder, names['media_nm']), 'w') as z:
            z.writestr('linkSetting.txt', json.dumps(setting))
            z.writestr('pageBgm.txt', '[]')
            z.writestr('menu.txt', json.dumps(menu))
            z.writestr('link.txt', '{}')
            z.writestr('media.txt', '[]')


if __name__ == '__main__':
    main()
