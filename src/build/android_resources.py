#!/usr/bin/env python3
"""Unpack AARs, put their classes on the class path, compile all resources with Debian's aapt (v1).

usage: android_resources.py <target dir> <project basedir> <android-all jar>
Reads target/aar-files/*.aar (copied there by maven-dependency-plugin copy-dependencies).
Writes target/classes/** (classes of every AAR), target/generated-sources/r/**/R.java,
target/resources.ap_, target/test-classes/com/android/tools/test_config.properties.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

TARGET, BASE, ANDROID_ALL = sys.argv[1:4]
APP_PACKAGE = "com.fenriria.energysdk"          # package of src/main/AndroidManifest.xml
EXTRA_R_PACKAGES = ["com.garrovo.my2c2psdk"]  # more R classes the sources import
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"  # API 29 resources
MANIFEST = os.path.join(BASE, "src", "main", "AndroidManifest.xml")


def read(p):
    with open(p, encoding="utf-8") as f:
        return f.read()


def write(p, t):
    with open(p, "w", encoding="utf-8") as f:
        f.write(t)


aar_root = os.path.join(TARGET, "aar")
classes = os.path.join(TARGET, "classes")
shutil.rmtree(aar_root, ignore_errors=True)
os.makedirs(classes, exist_ok=True)

# 1. unpack the AARs; classes.jar and libs/*.jar go into target/classes (on compile + test class path)
for f in sorted(glob.glob(os.path.join(TARGET, "aar-files", "*.aar"))):
    d = os.path.join(aar_root, os.path.basename(f)[:-4])
    with zipfile.ZipFile(f) as z:
        z.extractall(d)
    for j in [os.path.join(d, "classes.jar")] + sorted(glob.glob(os.path.join(d, "libs", "*.jar"))):
        if os.path.isfile(j):
            with zipfile.ZipFile(j) as z:
                z.extractall(classes, [n for n in z.namelist() if not n.startswith("META-INF/")])

# 2. make AAR resources (written for aapt2) acceptable to aapt 1 linking against API 29
dump = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True, check=True).stdout
fw_attrs = set(re.findall(r"android:attr/(\w+)", dump))
dropped = {}  # styleable name -> android attrs newer than API 29 taken out (put back into R.java below)
macros = {}
MACRO = re.compile(r'<macro name="([^"]+)">(.*?)</macro>\s*', re.S)


def drop_new_attrs(block):
    name = block.group(1)

    def one(m):
        if m.group(1) in fw_attrs:
            return m.group(0)
        dropped.setdefault(name, []).append(m.group(1))
        return ""
    return re.sub(r'<attr name="android:(\w+)"\s*/>', one, block.group(0))


res_dirs = [d for d in (os.path.join(aar_root, n, "res") for n in sorted(os.listdir(aar_root))) if os.path.isdir(d)]
for rd in res_dirs:
    for sub in os.listdir(rd):  # API 30+ resources name framework attrs/colors that API 29 lacks
        m = re.search(r"-v(\d+)$", sub)
        if m and int(m.group(1)) > 29:
            shutil.rmtree(os.path.join(rd, sub))
    for lf in glob.glob(os.path.join(rd, "layout*", "*.xml")):  # aapt1: no @id/x before its @+id/x
        t = read(lf)
        if '"@id/' in t:
            write(lf, t.replace('"@id/', '"@+id/'))
    for vf in glob.glob(os.path.join(rd, "values*", "*.xml")):
        t = o = read(vf)
        macros.update(MACRO.findall(t))
        t = MACRO.sub("", t)                                                        # <macro>: aapt2 only
        t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)   # <id/>: aapt2 only
        t = re.sub(r'<dimen name="([^"]+)">([-\d.]+%p?)</dimen>',                    # fraction in <dimen>
                   r'<item name="\1" type="dimen" format="fraction">\2</item>', t)
        # a format on a framework attr inside declare-styleable is a redefinition for aapt1
        t = re.sub(r'<attr ([^>]*?)format="[^"]*" ([^>]*name="android:)', r"<attr \1\2", t)
        t = re.sub(r'<attr ([^>]*name="android:[^"]*") format="[^"]*"', r"<attr \1", t)
        t = re.sub(r'<declare-styleable name="([^"]+)">.*?</declare-styleable>', drop_new_attrs, t, flags=re.S)
        if t != o:
            write(vf, t)


def expand(v, depth=0):
    return re.sub(r"@macro/([\w.]+)", lambda m: expand(macros[m.group(1)], depth + 1), v) if depth < 10 else v


if macros:
    for rd in res_dirs:
        for xf in glob.glob(os.path.join(rd, "*", "*.xml")):
            t = read(xf)
            if "@macro/" in t:
                write(xf, expand(t))

# 3. aapt: project res first (it wins), then the AARs'; an R class for every AAR that has resources
packages = list(EXTRA_R_PACKAGES)
for n in sorted(os.listdir(aar_root)):
    rtxt = os.path.join(aar_root, n, "R.txt")
    if os.path.isfile(rtxt) and os.path.getsize(rtxt) > 0:
        pkg = re.search(r'package="([^"]+)"', read(os.path.join(aar_root, n, "AndroidManifest.xml"))).group(1)
        if pkg not in packages and pkg != APP_PACKAGE:
            packages.append(pkg)
gen = os.path.join(TARGET, "generated-sources", "r")
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", MANIFEST, "-I", FRAMEWORK,
       "-S", os.path.join(BASE, "src", "main", "res")]
for rd in res_dirs:
    cmd += ["-S", rd]
cmd += ["--extra-packages", ":".join(packages), "-J", gen, "-F", os.path.join(TARGET, "resources.ap_")]
if subprocess.run(cmd).returncode:
    sys.exit("aapt failed")

# 4. R.java: drop javadoc (70 MB otherwise) and put the dropped framework attrs back into their styleables
new_ids = {}
if dropped:
    out = subprocess.run(["javap", "-constants", "-classpath", ANDROID_ALL, "android.R$attr"],
                         capture_output=True, text=True, check=True).stdout
    new_ids = {k: int(v) for k, v in re.findall(r"int (\w+) = (\d+);", out)}


def restyle(t, name, attrs):
    m = re.search(r"public static final int\[\] %s = \{(.*?)\};" % name, t, re.S)
    ids = [int(x, 16) for x in re.findall(r"0x([0-9a-fA-F]+)", m.group(1))]
    field = re.compile(r"[ \t]*public static final int %s_(\w+)\s*=\s*(\d+);\n" % name)
    fields = {int(v): k for k, v in field.findall(t)}
    entries = sorted([(ids[i], fields.get(i)) for i in range(len(ids))] + [(new_ids[a], "android_" + a) for a in attrs])
    decl = "        public static final int[] %s = { %s };\n" % (name, ", ".join("0x%08x" % i for i, _ in entries))
    decl += "".join("        public static final int %s_%s = %d;\n" % (name, f, i) for i, (_, f) in enumerate(entries) if f)
    t = t[:m.start()] + "@@STYLEABLE@@" + t[m.end():]
    t = field.sub("", t)
    return t.replace("@@STYLEABLE@@", decl.strip(), 1)


for rj in glob.glob(os.path.join(gen, "**", "R.java"), recursive=True):
    t = re.sub(r"[ \t]*/\*\*.*?\*/\n", "", read(rj), flags=re.S)
    for name, attrs in dropped.items():
        if "public static final int[] %s = {" % name in t:
            t = restyle(t, name, attrs)
    write(rj, t)

# 5. Robolectric (binary resources) finds manifest and apk through this file on the test class path
cfg = os.path.join(TARGET, "test-classes", "com", "android", "tools")
os.makedirs(cfg, exist_ok=True)
write(os.path.join(cfg, "test_config.properties"),
      "android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
      % (MANIFEST, os.path.join(TARGET, "resources.ap_"), APP_PACKAGE))
