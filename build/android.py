#!/usr/bin/env python3
"""The Android part of the Maven build (this machine has Maven but no Gradle and no Android SDK).

Called by exec-maven-plugin in generate-sources with: basedir targetdir store versionCode versionName.
  1. unpacks each AAR's classes.jar and libs/*.jar: main AARs into target/classes, test-only AARs
     into target/test-classes, where kotlinc, javac and surefire find them;
  2. copies each AAR's res/, mending what Debian's aapt (API 29 framework) cannot read;
  3. runs aapt once over the app's res (first) and the libraries' res: target/resources.ap_ (with
     the assets) and R.java for the app; every library package that reads its own R gets an R
     whose inner classes extend the app's;
  4. writes BuildConfig and Robolectric's com/android/tools/test_config.properties.
"""
import glob, io, os, re, shutil, subprocess, sys, zipfile

base, target, store, version_code, version_name = sys.argv[1:6]
PKG = 'ru.obvalix.livecamwallpaper'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
GEN = os.path.join(target, 'generated-sources', 'android')


def ensure_tools():
    if shutil.which('aapt') and os.path.exists(FRAMEWORK):
        return
    if os.geteuid() != 0:
        sys.exit('aapt is missing: apt-get install aapt android-framework-res')
    env = dict(os.environ, DEBIAN_FRONTEND='noninteractive')
    if subprocess.run(['apt-get', 'install', '-y', '-q', 'aapt', 'android-framework-res'], env=env).returncode:
        subprocess.run(['apt-get', 'update', '-q'], env=env, check=True)
        subprocess.run(['apt-get', 'install', '-y', '-q', 'aapt', 'android-framework-res'], env=env, check=True)


def unpack_jar(data, out):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for entry in jar.infolist():
            name = entry.filename
            if entry.is_dir() or name == 'META-INF/MANIFEST.MF' or re.match(r'META-INF/[^/]+\.(SF|RSA|DSA)$', name):
                continue
            path = os.path.join(out, name)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            content = jar.read(name)
            # Service registrations from several jars are merged rather than overwritten.
            if name.startswith('META-INF/services/') and os.path.exists(path):
                with open(path, 'rb') as f:
                    if content in f.read():
                        continue
                content = b'\n' + content
                with open(path, 'ab') as f:
                    f.write(content)
                continue
            with open(path, 'wb') as f:
                f.write(content)


def unpack_aars(aars, classes, res_root):
    """Returns the packages (with resources) of the given AARs."""
    packages = []
    for aar in aars:
        name = os.path.basename(aar)[:-4]
        with zipfile.ZipFile(aar) as z:
            names = z.namelist()
            manifest = z.read('AndroidManifest.xml').decode()
            package = re.search(r'package="([^"]+)"', manifest).group(1)
            if 'R.txt' in names and z.read('R.txt').strip():
                packages.append(package)
            stamp = os.path.join(target, 'aars', 'unpacked', name)
            if os.path.exists(stamp):
                continue
            for entry in names:
                if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                    unpack_jar(z.read(entry), classes)
                elif entry.startswith('res/') and not entry.endswith('/'):
                    path = os.path.join(res_root, name, entry)
                    os.makedirs(os.path.dirname(path), exist_ok=True)
                    with open(path, 'wb') as f:
                        f.write(z.read(entry))
            os.makedirs(os.path.dirname(stamp), exist_ok=True)
            open(stamp, 'w').close()
    return packages


def mend_library_res(res_root):
    """Rewrites what aapt 1 against the API 29 framework rejects in current library resources."""
    macros, fractions = {}, set()
    for path in glob.glob(os.path.join(res_root, '*', 'res', 'values*', '*.xml')):
        text = open(path, encoding='utf-8').read()
        for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', text):
            macros[m.group(1)] = m.group(2).strip()
        fractions.update(re.findall(r'<dimen name="([^"]+)">[\d.]+%</dimen>', text))
    for folder in glob.glob(os.path.join(res_root, '*', 'res', '*')):
        version = re.search(r'-v(\d+)(-|$)', os.path.basename(folder))
        if version and int(version.group(1)) >= 30:
            shutil.rmtree(folder)
            continue
        values = os.path.basename(folder).startswith('values')
        for path in glob.glob(os.path.join(folder, '*.xml')):
            text = original = open(path, encoding='utf-8').read()
            text = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], text)
            text = re.sub(r'@dimen/([\w.]+)', lambda m: ('@fraction/' if m.group(1) in fractions else '@dimen/') + m.group(1), text)
            if values:
                text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
                text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', text)
                text = re.sub(r'<id name="([^"]+)">[^<]*</id>', r'<item name="\1" type="id"/>', text)
                text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', text)
                text = re.sub(r'<attr format="[^"]*"\s+(name="android:[^"]+")', r'<attr \1', text)
                text = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>', r'<item name="\1" type="fraction">\2</item>', text)
                # android:lStar is API 31; a local attr keeps R.styleable.*_android_lStar.
                text = text.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
            else:
                text = re.sub(r'"@id/', '"@+id/', text)
                text = re.sub(r'\s+android:lStar="[^"]*"', '', text)
            if text != original:
                open(path, 'w', encoding='utf-8').write(text)


def write(path, text):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'w', encoding='utf-8') as f:
        f.write(text)


def main():
    ensure_tools()
    classes = os.path.join(target, 'classes')
    test_classes = os.path.join(target, 'test-classes')
    res_root = os.path.join(target, 'aars', 'res')
    main_aars = sorted(glob.glob(os.path.join(target, 'aars', 'main', '*.aar')))
    names = {os.path.basename(a) for a in main_aars}
    test_aars = [a for a in sorted(glob.glob(os.path.join(target, 'aars', 'all', '*.aar'))) if os.path.basename(a) not in names]
    packages = unpack_aars(main_aars, classes, res_root)
    unpack_aars(test_aars, test_classes, os.path.join(target, 'aars', 'test-res'))
    mend_library_res(res_root)

    manifest = os.path.join(base, 'src', 'main', 'AndroidManifest.xml')
    # The API 29 framework knows no "camera" foreground service type (API 30): aapt gets a copy
    # without it, while Robolectric reads the manifest itself.
    aapt_manifest = os.path.join(target, 'AndroidManifest.xml')
    write(aapt_manifest, re.sub(r'\s+android:foregroundServiceType="camera"', '', open(manifest, encoding='utf-8').read()))
    apk = os.path.join(target, 'resources.ap_')
    r_dir = os.path.join(target, 'aapt-r')
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
               '--version-code', version_code, '--version-name', version_name,
               '-M', aapt_manifest, '-I', FRAMEWORK, '-S', os.path.join(base, 'src', 'main', 'res')]
    for folder in sorted(glob.glob(os.path.join(res_root, '*', 'res'))):
        command += ['-S', folder]
    assets = os.path.join(base, 'src', 'main', 'assets')
    if os.path.isdir(assets):
        command += ['-A', assets]
    command += ['-J', r_dir, '-F', apk]
    subprocess.run(command, check=True)

    # The app's R: inner classes made non-final so that each library's R can extend them.
    r_java = open(os.path.join(r_dir, *PKG.split('.'), 'R.java'), encoding='utf-8').read()
    r_java = r_java.replace('public static final class', 'public static class')
    shutil.rmtree(GEN, ignore_errors=True)
    write(os.path.join(GEN, *PKG.split('.'), 'R.java'), r_java)
    kinds = re.findall(r'public static class (\w+) \{', r_java)
    for package in sorted(set(packages) - {PKG}):
        inner = ''.join(f'    public static class {k} extends {PKG}.R.{k} {{}}\n' for k in kinds)
        write(os.path.join(GEN, *package.split('.'), 'R.java'),
              f'package {package};\n\n/** Generated: resolves to the app R. */\npublic final class R {{\n{inner}}}\n')

    write(os.path.join(GEN, *PKG.split('.'), 'BuildConfig.java'), f'''package {PKG};

/** Generated by build/android.py from the Maven properties. */
public final class BuildConfig {{
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "{PKG}";
    public static final int VERSION_CODE = {version_code};
    public static final String VERSION_NAME = "{version_name}";
    public static final {PKG}.di.StoreConfig STORE = {PKG}.di.StoreConfig.{store};
}}
''')
    write(os.path.join(test_classes, 'com', 'android', 'tools', 'test_config.properties'),
          f'android_merged_manifest={manifest}\nandroid_resource_apk={apk}\nandroid_custom_package={PKG}\n')


main()
