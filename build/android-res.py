#!/usr/bin/env python3
"""Android part of the Maven build: unpacks the AARs that maven-dependency-plugin copied to
<build>/aars, puts their classes on the class path (<build>/classes), compiles the app's and the
libraries' resources with one aapt run (R.java for the app, <build>/resources.ap_ for Robolectric),
writes each library's R class with the app's resource ids, and tells Robolectric where the
manifest and resources are (test_config.properties)."""
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK_RES = '/usr/share/android-framework-res/framework-res.apk'
ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
BUILD = os.path.abspath(sys.argv[1])
MANIFEST = os.path.join(ROOT, 'src/main/AndroidManifest.xml')
APP_RES = os.path.join(ROOT, 'src/main/res')
R_SRC = os.path.join(BUILD, 'generated-sources/r')


def extract_jar(data, dest):
    with zipfile.ZipFile(data) as jar:
        for name in jar.namelist():
            if name.endswith('.class') and not name.startswith('META-INF/'):
                jar.extract(name, dest)


def fix_res(src, dest):
    """Rewrites the few library resource forms that aapt 10 does not accept."""
    for folder, _, files in os.walk(src):
        out = os.path.join(dest, os.path.relpath(folder, src))
        os.makedirs(out, exist_ok=True)
        kind = os.path.basename(folder).split('-')[0]
        for name in files:
            path = os.path.join(folder, name)
            if not name.endswith('.xml'):
                shutil.copy(path, out)
                continue
            text = open(path, encoding='utf-8').read()
            if kind == 'values':
                text = re.sub(r'<id name=("[^"]+")\s*/>', r'<item type="id" name=\1/>', text)
                text = re.sub(r'<id name=("[^"]+")\s*>\s*</id>', r'<item type="id" name=\1/>', text)
                text = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', text)
                text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', text)
                text = re.sub(r'<dimen name=("[^"]+")>([^<]*%)</dimen>', r'<item name=\1 type="fraction">\2</item>', text)
            elif kind == 'layout':
                text = text.replace('"@id/', '"@+id/')
            open(os.path.join(out, name), 'w', encoding='utf-8').write(text)


def unpack(aar, dest):
    stamp = os.path.join(dest, '.unpacked')
    if os.path.exists(stamp) and os.path.getmtime(stamp) >= os.path.getmtime(aar):
        return
    shutil.rmtree(dest, ignore_errors=True)
    with zipfile.ZipFile(aar) as z:
        z.extractall(dest)
    if os.path.isdir(os.path.join(dest, 'res')):
        fix_res(os.path.join(dest, 'res'), os.path.join(dest, 'res-fixed'))
    open(stamp, 'w').close()


def read_symbols(path):
    symbols = {}
    for line in open(path, encoding='utf-8'):
        parts = line.split(' ', 3)
        if len(parts) == 4:
            symbols[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return symbols


def write_library_r(package, lib_symbols, app_symbols):
    types = {}
    for (kind, name), (jtype, value) in lib_symbols.items():
        jtype, value = app_symbols.get((kind, name), (jtype, value))
        types.setdefault(kind, []).append('        public static %s %s = %s;' % (jtype, name, value))
    folder = os.path.join(R_SRC, *package.split('.'))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, 'R.java'), 'w') as out:
        out.write('package %s;\n\npublic final class R {\n' % package)
        for kind in sorted(types):
            out.write('    public static final class %s {\n%s\n    }\n' % (kind, '\n'.join(types[kind])))
        out.write('}\n')


def main():
    classes = os.path.join(BUILD, 'classes')
    aar_dir = os.path.join(BUILD, 'aars')
    libs = []
    for aar in sorted(os.listdir(aar_dir)):
        if not aar.endswith('.aar'):
            continue
        dest = os.path.join(BUILD, 'aar', aar[:-4])
        unpack(os.path.join(aar_dir, aar), dest)
        jars = [os.path.join(dest, 'classes.jar')]
        jar_dir = os.path.join(dest, 'libs')
        if os.path.isdir(jar_dir):
            jars += [os.path.join(jar_dir, j) for j in sorted(os.listdir(jar_dir)) if j.endswith('.jar')]
        for jar in jars:
            if os.path.exists(jar):
                extract_jar(jar, classes)
        libs.append(dest)

    symbols_dir = os.path.join(BUILD, 'r-symbols')
    os.makedirs(symbols_dir, exist_ok=True)
    os.makedirs(R_SRC, exist_ok=True)
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', MANIFEST, '-S', APP_RES]
    for lib in libs:
        if os.path.isdir(os.path.join(lib, 'res-fixed')):
            command += ['-S', os.path.join(lib, 'res-fixed')]
    command += ['-I', FRAMEWORK_RES, '-J', R_SRC, '--output-text-symbols', symbols_dir,
                '-F', os.path.join(BUILD, 'resources.ap_')]
    subprocess.run(command, check=True)

    app_symbols = read_symbols(os.path.join(symbols_dir, 'R.txt'))
    for lib in libs:
        r_txt = os.path.join(lib, 'R.txt')
        manifest = os.path.join(lib, 'AndroidManifest.xml')
        if os.path.exists(r_txt) and os.path.getsize(r_txt) and os.path.exists(manifest):
            package = re.search(r'package="([^"]+)"', open(manifest, encoding='utf-8').read()).group(1)
            write_library_r(package, read_symbols(r_txt), app_symbols)

    config = os.path.join(BUILD, 'test-classes/com/android/tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as out:
        out.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.calroro.w10launcher\n'
                  % (MANIFEST, os.path.join(BUILD, 'resources.ap_')))


if __name__ == '__main__':
    main()
