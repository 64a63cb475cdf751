#!/usr/bin/env python3
# Stand-in data of the app's server (stubs/api-server): writes the files of the PDF books of
# data/books.json (those with "book_parse_file_name") under data/files/files/<company>/pdf/<book>/,
# as the download worker reads them: one small single-page PDF per page, each cut into a body and
# an auth part; the bodies joined give the big PDF, the auth parts the auth ("keya") file, and two
# page maps {"md5","filesize","pagenumber","pages":[{"page","start","end","md5"}]} give each page's
# bytes in them. The media package (a zip) holds linkSetting.txt, pageBgm.txt, menu.txt, link.txt,
# media.txt; book 107's links (page 1: an audio link, an inline video, a jump to page 3; page 2: a
# full-screen video with subtitles, a picture, a text and a web address) play the media files
# beside it: 1-second WAV tones, small MP4 containers (a movie header giving the length, no frames)
# with their first pictures beside them (the JPEG of the course videos), an SRT and a text file;
# page 4 has background music. Run from anywhere: python3 stubs/api-server/tools/make_pdf_books.py
import hashlib, io, json, math, os, struct, wave, zipfile
from make_course_media import THUMB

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


def tone_wav(seconds, freq):
    rate, out = 8000, io.BytesIO()
    with wave.open(out, 'wb') as w:
        w.setnchannels(1)
        w.setsampwidth(1)
        w.setframerate(rate)
        w.writeframes(bytes(int(128 + 40 * math.sin(2 * math.pi * freq * i / rate)) for i in range(rate * seconds)))
    return out.getvalue()


def box(kind, payload):
    return struct.pack('>I', 8 + len(payload)) + kind + payload


def small_mp4(seconds):
    ftyp = box(b'ftyp', b'isom' + struct.pack('>I', 512) + b'isomiso2mp41')
    mvhd = box(b'mvhd', struct.pack('>IIIII', 0, 0, 0, 1000, seconds * 1000) + struct.pack('>IH', 0x00010000, 0x0100)
               + b'\0' * 10 + struct.pack('>9I', 0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000)
               + b'\0' * 24 + struct.pack('>I', 1))
    return ftyp + box(b'moov', mvhd) + box(b'mdat', b'')


def links(book_id):
    """link.txt (by show type) and media.txt of book 107, writing their media files."""
    if book_id != 107:
        return {}, [], {}
    files = {'media/tone.wav': tone_wav(1, 440), 'media/clip.mp4': small_mp4(1), 'media/clip.jpg': THUMB,
             'media/film.mp4': small_mp4(2), 'media/film.jpg': THUMB, 'media/film.srt':
             b'1\n00:00:00,000 --> 00:00:01,500\nThe keeper climbs the stairs.\n\n', 'media/picture.jpg': THUMB,
             'media/note.txt': b'The lamp was lit at dusk.\n', 'media/music.wav': tone_wav(1, 330)}
    media = [{'media_book_id': book_id, 'media_id': i, 'media_type': t, 'media_size': len(files[f]),
              'media_file': f, 'media_subtitle_file': sub} for i, t, f, sub in (
        (1, 1, 'media/tone.wav', ''), (2, 2, 'media/clip.mp4', ''), (3, 2, 'media/film.mp4', 'media/film.srt'),
        (4, 3, 'media/picture.jpg', ''), (5, 4, 'media/note.txt', ''), (6, 1, 'media/music.wav', ''))]

    def link(link_id, x, y, show_type, show_value, event_type, event_value, page=1):
        return {'link_id': link_id, 'link_book_id': book_id, 'link_page': page, 'link_position_x': x, 'link_position_y': y,
                'link_position_w': 0.3, 'link_position_h': 0.1, 'link_show_type': show_type, 'link_show_value': show_value,
                'link_event_type': event_type, 'link_event_value': event_value, 'link_font_color': '000000',
                'link_font_size': 14, 'link_order': link_id}
    table = {'2': [link(1, 0.1, 0.2, 2, '', 2, json.dumps([{'media_id': 1, 'start': '0', 'end': '1000'}]))],
             '3': [link(2, 0.1, 0.4, 3, '2', 0, '')],
             '1': [link(3, 0.1, 0.7, 1, '', 1, '3'), link(4, 0.1, 0.1, 1, '', 4, '3', 2),
                   link(5, 0.1, 0.3, 1, '', 5, '4', 2), link(6, 0.1, 0.5, 1, '', 6, '5', 2),
                   link(7, 0.1, 0.7, 1, '', 7, 'http://www.example.com/', 2)]}
    return table, media, files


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
        link_table, media, media_files = links(b['book_id'])
        for name, data in media_files.items():
            os.makedirs(os.path.dirname(os.path.join(folder, name)), exist_ok=True)
            open(os.path.join(folder, name), 'wb').write(data)
        with zipfile.ZipFile(os.path.join(folder, names['media_nm']), 'w') as z:
            z.writestr('linkSetting.txt', json.dumps(setting))
            bgm = [{'bgm_id': 1, 'bgm_book_id': 107, 'bgm_media_id': 6, 'bgm_start': '0', 'bgm_end': '1000',
                    'bgm_book_page': 4}] if b['book_id'] == 107 else []
            z.writestr('pageBgm.txt', json.dumps(bgm))
            z.writestr('menu.txt', json.dumps(menu))
            z.writestr('link.txt', json.dumps(link_table))
            z.writestr('media.txt', json.dumps(media))


if __name__ == '__main__':
    main()
