#!/usr/bin/env python3
# Stand-in data of the app's server (stubs/api-server): writes the lesson files of the course books
# of data/books.json (book_type 2 audio, 3 video, 4 multimedia, each with a "lesson" array) under
# data/files/, at the paths their lessons name: short WAV tones for audio lessons, small MP4
# containers (a movie header giving the length, no frames) with a JPEG thumbnail beside each for
# video lessons, LRC lyrics and SRT subtitles whose lines are spread over the lesson's length.
# Run from anywhere: python3 stubs/api-server/tools/make_course_media.py
import base64, json, math, os, struct, wave

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'data')
FILES = os.path.join(DATA, 'files')
# a 32x18 JPEG (a white square on blue), the thumbnail of every video lesson
THUMB = base64.b64decode('/9j/4AAQSkZJRgABAgAAAQABAAD/2wBDAAgGBgcGBQgHBwcJCQgKDBQNDAsLDBkSEw8UHRofHh0aHBwgJC4nICIsIxwcKDcpLDAxNDQ0Hyc5PTgyPC4zNDL/2wBDAQkJCQwLDBgNDRgyIRwhMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjL/wAARCAASACADASIAAhEBAxEB/8QAHwAAAQUBAQEBAQEAAAAAAAAAAAECAwQFBgcICQoL/8QAtRAAAgEDAwIEAwUFBAQAAAF9AQIDAAQRBRIhMUEGE1FhByJxFDKBkaEII0KxwRVS0fAkM2JyggkKFhcYGRolJicoKSo0NTY3ODk6Q0RFRkdISUpTVFVWV1hZWmNkZWZnaGlqc3R1dnd4eXqDhIWGh4iJipKTlJWWl5iZmqKjpKWmp6ipqrKztLW2t7i5usLDxMXGx8jJytLT1NXW19jZ2uHi4+Tl5ufo6erx8vP09fb3+Pn6/8QAHwEAAwEBAQEBAQEBAQAAAAAAAAECAwQFBgcICQoL/8QAtREAAgECBAQDBAcFBAQAAQJ3AAECAxEEBSExBhJBUQdhcRMiMoEIFEKRobHBCSMzUvAVYnLRChYkNOEl8RcYGRomJygpKjU2Nzg5OkNERUZHSElKU1RVVldYWVpjZGVmZ2hpanN0dXZ3eHl6goOEhYaHiImKkpOUlZaXmJmaoqOkpaanqKmqsrO0tba3uLm6wsPExcbHyMnK0tPU1dbX2Nna4uPk5ebn6Onq8vP09fb3+Pn6/9oADAMBAAIRAxEAPwDi66Lwt4N1Hxb9r+wTWsf2XZv89mGd27GMKf7prna7j4d+MtO8Jf2l9vhupPtXlbPIVTjbvznLD+8K9eo5KLcdzz4JOXvbGT4p8G6j4S+yfb5rWT7Vv2eQzHG3bnOVH94Vztdx8RPGWneLf7N+wQ3Uf2Xzd/nqozu2Yxhj/dNcPRTcnFOW4TSUvd2CiiirJCiiigD/2Q==')


def out(path):
    p = os.path.join(FILES, path)
    os.makedirs(os.path.dirname(p), exist_ok=True)
    return p


def write_wav(path, seconds, freq):
    rate = 8000
    with wave.open(out(path), 'wb') as w:
        w.setnchannels(1)
        w.setsampwidth(1)
        w.setframerate(rate)
        w.writeframes(bytes(int(128 + 40 * math.sin(2 * math.pi * freq * i / rate)) for i in range(rate * seconds)))


def box(kind, payload):
    return struct.pack('>I', 8 + len(payload)) + kind + payload


def write_mp4(path, seconds):
    ftyp = box(b'ftyp', b'isom' + struct.pack('>I', 512) + b'isomiso2mp41')
    mvhd = box(b'mvhd', struct.pack('>IIIII', 0, 0, 0, 1000, seconds * 1000) + struct.pack('>IH', 0x00010000, 0x0100)
               + b'\0' * 10 + struct.pack('>9I', 0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000)
               + b'\0' * 24 + struct.pack('>I', 1))
    with open(out(path), 'wb') as f:
        f.write(ftyp + box(b'moov', mvhd) + box(b'mdat', b''))


def stamp_lrc(ms):
    return '[%02d:%02d.%02d]' % (ms // 60000, ms // 1000 % 60, ms % 1000 // 10)


def stamp_srt(ms):
    return '%02d:%02d:%02d,%03d' % (ms // 3600000, ms // 60000 % 60, ms // 1000 % 60, ms % 1000)


def write_lrc(path, title, lines, seconds):
    step = seconds * 1000 // len(lines)
    with open(out(path), 'w', encoding='utf-8') as f:
        f.write('[ti:%s]\n[ar:E-Book Hub]\n' % title)
        for i, line in enumerate(lines):
            f.write('%s%s\n' % (stamp_lrc(i * step), line))


def write_srt(path, lines, seconds):
    step = seconds * 1000 // len(lines)
    with open(out(path), 'w', encoding='utf-8') as f:
        for i, line in enumerate(lines):
            f.write('%d\n%s --> %s\n%s\n\n' % (i + 1, stamp_srt(i * step), stamp_srt((i + 1) * step - 100), line))


def lesson_files(lesson, kind, name, seconds, number):
    urls = lesson['lesson_file_url']
    lines = ['%s, line %d' % (name, n) for n in range(1, 5)]
    if kind == 2:
        write_wav(urls['audio_file_url'], seconds, 330 + 110 * number)
        if urls.get('audio_subtitle_url'):
            write_lrc(urls['audio_subtitle_url'], name, lines, seconds)
    elif kind == 3:
        write_mp4(urls['vidio_file_url'], seconds)
        with open(out(urls['vidio_file_url'].rsplit('.', 1)[0] + '.jpg'), 'wb') as f:
            f.write(THUMB)
        if urls.get('vidia_subtitle_url'):
            write_srt(urls['vidia_subtitle_url'], lines, seconds)


def main():
    with open(os.path.join(DATA, 'books.json'), encoding='utf-8') as f:
        books = json.load(f)
    for b in books:
        if b.get('book_type') not in (2, 3, 4) or not b.get('lesson'):
            continue
        number = 0
        for l in b['lesson']:
            if b['book_type'] == 4:
                if l.get('is_type') != 'file':
                    continue
                kind, name = l['lesson_type'], l['name']
            else:
                kind, name = b['book_type'], l['lesson_name']
            number += 1
            lesson_files(l, kind, name, l['lesson_play_time'], number)


if __name__ == '__main__':
    main()
