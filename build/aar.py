#!/usr/bin/env python3
"""AAR support for a plain Maven build (called from maven-antrun-plugin in generate-sources).

1. Explodes classes.jar (and libs/*.jar) of every AAR in AAR_DIR into CLASSES_DIR.
2. Copies each AAR's res/ into RES_DIR/<aar>/res and patches what Debian's aapt (v1,
   linking against the API 29 framework-res.apk) cannot read: aapt2-only <id>/<macro> tags,
   resource dirs for API 30+, forward @id refs, % dimens, re-declared android:* attrs.
3. Runs aapt once over the app's res + all library res: R.java for the app package and,
   via --extra-packages, for every library package that has an R.txt; plus resources.ap_.
usage: aar.py AAR_DIR CLASSES_DIR RES_DIR MANIFEST APP_RES FRAMEWORK_APK R_OUT APK_OUT [ASSETS [APP_PACKAGES]]
ASSETS and APP_PACKAGES (extra R packages of the app's own code, ':'-separated) are optional.
Copied from the build notes in shared/ (probe of this stack); only the assets and app packages were added.
"""
import glob, os, re, shutil, subprocess, sys, zipfile, io

aar_dir, classes_dir, res_dir, manifest, app_res, framework, r_out, apk_out = sys.argv[1:9]
assets, app_packages = (sys.argv[9:11] + ['', ''])[:2]

def explode(zf, dest):
    for n in zf.namelist():
        if n.endswith('/') or n == 'META-INF/MANIFEST.MF':
            continue
        p = os.path.join(dest, n)
        os.makedirs(os.path.dirname(p), exist_ok=True)
        with open(p, 'wb') as f:
            f.write(zf.read(n))

shutil.rmtree(res_dir, ignore_errors=True)
packages, res_dirs = [], []
for aar in sorted(glob.glob(os.path.join(aar_dir, '*.aar'))):
    name = os.path.basename(aar)[:-4]
    with zipfile.ZipFile(aar) as z:
        names = set(z.namelist())
        for inner in [n for n in names if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar'))]:
            explode(zipfile.ZipFile(io.BytesIO(z.read(inner))), classes_dir)
        res = [n for n in names if n.startswith('res/') and not n.endswith('/')]
        if res:
            d = os.path.join(res_dir, name)
            z.extractall(d, res)
            res_dirs.append(os.path.join(d, 'res'))
        if 'R.txt' in names and z.read('R.txt').strip():
            pkg = re.search(rb'package="([^"]+)"', z.read('AndroidManifest.xml')).group(1).decode()
            packages.append(pkg)

def rewrite(pattern, fn):
    for f in glob.glob(os.path.join(res_dir, pattern), recursive=True):
        s = open(f, encoding='utf-8').read()
        t = fn(s)
        if t != s:
            open(f, 'w', encoding='utf-8').write(t)

for d in glob.glob(os.path.join(res_dir, '*/res/*')):
    m = re.search(r'-v(\d+)(?:-|$)', os.path.basename(d))
    if m and int(m.group(1)) > 29:
        shutil.rmtree(d)
macros = {}
for f in glob.glob(os.path.join(res_dir, '*/res/values*/*.xml')):
    for m in re.finditer(r'<macro name="([^"]+)">(.*?)</macro>', open(f, encoding='utf-8').read(), re.S):
        macros[m.group(1)] = m.group(2).strip()

def dedupe(m):
    seen = set()
    def one(a):
        if a.group(1) in seen:
            return ''
        seen.add(a.group(1))
        return a.group(0)
    return re.sub(r'<attr name="([^"]+)"\s*/>', one, m.group(0))

def fix_values(s):
    s = re.sub(r'<id name="([^"]+)"\s*(/>|>\s*</id>)', r'<item type="id" name="\1"/>', s)
    s = re.sub(r'\s*<macro name="[^"]+">.*?</macro>', '', s, flags=re.S)
    s = re.sub(r'(<dimen name="[^"]+">)[0-9.]+%(</dimen>)', r'\g<1>0dp\2', s)
    s = re.sub(r'<attr format="[^"]+" name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', s)
    # android:lStar is API 31: a local attr keeps the R field name (ColorStateListItem_android_lStar)
    s = re.sub(r'<attr name="android:lStar"\s*/>', '<attr name="android_lStar" format="float"/>', s)
    return re.sub(r'<declare-styleable name="[^"]+">.*?</declare-styleable>', dedupe, s, flags=re.S)

def fix_any(s):
    for _ in range(3):
        s = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), s)
    return s

rewrite('*/res/values*/*.xml', fix_values)
rewrite('*/res/**/*.xml', fix_any)
rewrite('*/res/layout*/*.xml', lambda s: s.replace('"@id/', '"@+id/'))

os.makedirs(r_out, exist_ok=True)
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-J', r_out, '-M', manifest,
       '-S', app_res] + [a for d in res_dirs for a in ('-S', d)] + \
      ['-I', framework, '-F', apk_out]
if assets:
    cmd += ['-A', assets]
packages += [p for p in app_packages.split(':') if p]
if packages:
    cmd += ['--extra-packages', ':'.join(packages)]
sys.exit(subprocess.call(cmd))
