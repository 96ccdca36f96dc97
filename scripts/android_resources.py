#!/usr/bin/env python3
"""The part of an Android build that Maven has no plugin for, run in generate-sources:
unpacks every AAR that maven-dependency-plugin copied to target/aars (classes onto target/classes,
Kotlin module files kept), links the app's resources and the libraries' with aapt (v1) into R
classes for the app and each library package plus a resource apk, and writes the
test_config.properties through which Robolectric finds them. The libraries' R classes are
compiled here, once, and only the app's R is left to the compilers; nothing is redone while the
inputs stay the same.

usage: android_resources.py <project dir> <android-all jar>"""
import glob, hashlib, os, re, shutil, subprocess, sys, zipfile

base = os.path.abspath(sys.argv[1])
android_all = sys.argv[2]
target = os.path.join(base, "target")
classes = os.path.join(target, "classes")
unpacked = os.path.join(target, "aar")
gen = os.path.join(target, "generated-sources", "r")
all_r = os.path.join(target, "r-all")
signature_file = os.path.join(target, "android-resources.sig")
apk = os.path.join(target, "resources.ap_")
manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
assets = os.path.join(base, "src", "main", "assets")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
# Framework attributes newer than the API 29 framework-res.apk that aapt links against; the id is
# android.R.attr.lStar of android-all. Newer framework colours and the like that the libraries
# reference are found by newer_framework_apk.
NEWER_ATTRS = {"lStar": ("float", "0x01010647")}
# The pre-AndroidX support library declares AndroidX's attributes again with other formats: its
# classes are linked and its R generated, but its resources are left out.
RES_LEFT_OUT = ("com.android.support.",)


def unpack(aar):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(unpacked, name)
    stamp = os.path.join(classes, ".aar", name)
    if not os.path.exists(out):
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        fix_values(os.path.join(out, "res"))
    if not os.path.exists(stamp):
        jars = [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar"))
        for jar in filter(os.path.exists, jars):
            with zipfile.ZipFile(jar) as z:
                for entry in z.namelist():
                    if entry.startswith("META-INF/") and not entry.endswith(".kotlin_module"):
                        continue
                    if not entry.endswith("/"):
                        z.extract(entry, classes)
        os.makedirs(os.path.dirname(stamp), exist_ok=True)
        open(stamp, "w").close()
    package = re.search(r'package="([^"]+)"', open(os.path.join(out, "AndroidManifest.xml")).read()).group(1)
    res = os.path.join(out, "res")
    keep_res = os.path.isdir(res) and os.listdir(res) and not name.startswith(RES_LEFT_OUT)
    return package, res if keep_res else None


def fix_values(res):
    """Rewrites what aapt v1 does not know: <id name> items, <macro> (expanded in place), a format on
    a framework attribute that a styleable only references, a dimen given in percent, and ids that a layout references before
    another layout declares them."""
    files = glob.glob(os.path.join(res, "values*", "*.xml"))
    macros = {}
    for f in files:
        for m, v in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding="utf-8").read()):
            macros[m] = v
    ids = set()
    for f in glob.glob(os.path.join(res, "*", "*.xml")):
        text = open(f, encoding="utf-8").read()
        ids.update(re.findall(r'"@\+id/([A-Za-z0-9_]+)"', text))
        new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        new = re.sub(r'<macro name="[^"]+">[^<]*</macro>', "", new)
        new = re.sub(r'<attr format="[^"]*" name="android:', '<attr name="android:', new)
        new = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', new)
        new = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros[m.group(1)], new)
        if new != text:
            open(f, "w", encoding="utf-8").write(new)
    if ids:
        os.makedirs(os.path.join(res, "values"), exist_ok=True)
        items = "".join(f'<item type="id" name="{i}"/>' for i in sorted(ids))
        open(os.path.join(res, "values", "layout_ids.xml"), "w").write(f"<resources>{items}</resources>\n")


def newer_framework_apk(res_dirs):
    """An include apk holding the framework resources newer than API 29 that the libraries use,
    each under its real id (android.R of android-all), for aapt to link against."""
    out = os.path.join(target, "newer-framework")
    path = os.path.join(out, "newer-framework.apk")
    os.makedirs(os.path.join(out, "res", "values"), exist_ok=True)
    dump = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout
    known = set(re.findall(r"spec resource 0x[0-9a-f]+ android:([a-z]+/[A-Za-z0-9_]+)", dump))
    wanted = set()
    for res in res_dirs:
        for f in glob.glob(os.path.join(res, "*", "*.xml")):
            wanted.update(re.findall(r"@android:([a-z]+/[A-Za-z0-9_]+)", open(f, encoding="utf-8").read()))
    items = [f'<attr name="{n}" format="{f}"/><public type="attr" name="{n}" id="{i}"/>'
             for n, (f, i) in NEWER_ATTRS.items()]
    for kind in sorted({w.split("/")[0] for w in wanted - known}):
        javap = subprocess.run(["javap", "-constants", "-cp", android_all, f"android.R${kind}"],
                               capture_output=True, text=True).stdout
        ids = dict(re.findall(r"int ([A-Za-z0-9_]+) = (-?[0-9]+);", javap))
        for w in sorted(w for w in wanted - known if w.startswith(kind + "/")):
            name = w.split("/")[1]
            value = {"color": "#FF000000", "dimen": "0dp"}.get(kind, "0")
            items.append(f'<{kind} name="{name}">{value}</{kind}>'
                         f'<public type="{kind}" name="{name}" id="{int(ids[name]):#010x}"/>')
    open(os.path.join(out, "AndroidManifest.xml"), "w").write(
        '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    open(os.path.join(out, "res", "values", "values.xml"), "w").write(f"<resources>{''.join(items)}</resources>\n")
    subprocess.run(["aapt", "package", "-f", "-x", "-M", os.path.join(out, "AndroidManifest.xml"),
                    "-S", os.path.join(out, "res"), "-I", FRAMEWORK, "-F", path], check=True)
    return path


def signature():
    files = [manifest, os.path.abspath(__file__)] + sorted(glob.glob(os.path.join(target, "aars", "*.aar")))
    for top in (os.path.join(base, "src", "main", "res"), assets):
        for d, _, names in sorted(os.walk(top)):
            files += sorted(os.path.join(d, n) for n in names)
    return hashlib.sha1("".join(f"{f}:{os.path.getsize(f)}:{os.path.getmtime(f)}\n" for f in files).encode()).hexdigest()


def install_tools():
    """aapt and the framework resources come from Debian; a new machine gets them here."""
    if shutil.which("aapt") and os.path.exists(FRAMEWORK):
        return
    sudo = [] if os.geteuid() == 0 else ["sudo"]
    subprocess.run(sudo + ["apt-get", "update", "-q"], check=True)
    subprocess.run(sudo + ["apt-get", "install", "-y", "-q", "aapt", "android-framework-res"], check=True)


def main():
    install_tools()
    sig = signature()
    app_r = os.path.join(gen, "tiny", "exchangerate", "R.java")
    if os.path.exists(signature_file) and open(signature_file).read() == sig and os.path.exists(app_r) \
            and os.path.exists(os.path.join(classes, "androidx", "appcompat", "R.class")):
        return
    packages, res_dirs = [], []
    for aar in sorted(glob.glob(os.path.join(target, "aars", "*.aar"))):
        package, res = unpack(aar)
        if package not in packages and package != "tiny.exchangerate":
            packages.append(package)
        if res:
            res_dirs.append(res)
    for d in (gen, all_r):
        shutil.rmtree(d, ignore_errors=True)
        os.makedirs(d)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest,
           "-S", os.path.join(base, "src", "main", "res")]
    for res in res_dirs:
        cmd += ["-S", res]
    cmd += ["-I", FRAMEWORK, "-I", newer_framework_apk(res_dirs), "-J", all_r, "-F", apk,
            "--extra-packages", ":".join(packages)]
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    subprocess.run(cmd, check=True)
    os.makedirs(os.path.dirname(app_r))
    shutil.move(os.path.join(all_r, "tiny", "exchangerate", "R.java"), app_r)
    library_rs = glob.glob(os.path.join(all_r, "**", "R.java"), recursive=True)
    subprocess.run(["javac", "-nowarn", "-encoding", "UTF-8", "-d", classes] + library_rs, check=True)
    config = os.path.join(classes, "com", "android", "tools", "test_config.properties")
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, "w") as f:
        f.write(f"android_resource_apk={apk}\nandroid_merged_manifest={manifest}\n"
                "android_custom_package=tiny.exchangerate\n")
        if os.path.isdir(assets):
            f.write(f"android_merged_assets={assets}\n")
    open(signature_file, "w").write(sig)


main()
