#!/usr/bin/env python3
"""The Android part of the Maven build, run by exec-maven-plugin in generate-sources.

Maven copies the AARs into target/aar/main (the app's) and target/aar/test (also what Robolectric
brings). This script then:
  - unpacks each main AAR's classes into target/classes, and the test-only AARs' classes into
    target/aar-test-classes (surefire's additionalClasspathElements);
  - rewrites the AARs' res/ where aapt v1 rejects their syntax;
  - runs Debian's aapt over src/main/res and every AAR's res against framework-res.apk, first to
    list the resource types, then with a generated public.xml that gives every type a fixed type
    id (so the pins in src/main/res/values/public.xml hold), writing R.java for the app and each
    library package into target/generated-sources/r and the resource table to target/resources.ap_;
  - writes com/android/tools/test_config.properties for Robolectric into target/test-classes.
Usage: python3 tools/android_resources.py /usr/share/android-framework-res/framework-res.apk
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

APP_PACKAGE = "com.calmelin.sidra"
# R classes that the first commit holds itself: aapt must not write these.
OWN_R_PACKAGES = {"androidx.cardview", "com.google.android.gms.maps"}
PINNED_TYPES = {"attr": 0x04, "color": 0x06, "dimen": 0x07, "style": 0x12}

root = os.getcwd()
target = os.path.join(root, "target")
manifest = os.path.join(root, "src", "main", "AndroidManifest.xml")
app_res = os.path.join(root, "src", "main", "res")


def unpack_classes(aar, dest):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                with z.open(name) as jar_file, zipfile.ZipFile(jar_file) as jar:
                    for entry in jar.namelist():
                        if entry.endswith(".class") and not entry.startswith("META-INF/"):
                            jar.extract(entry, dest)


def rewrite_res(src, dest):
    """Copies an AAR's res/ with the three spellings aapt v1 refuses rewritten."""
    for folder, _, files in os.walk(src):
        out_folder = os.path.join(dest, os.path.relpath(folder, src))
        os.makedirs(out_folder, exist_ok=True)
        for name in files:
            path = os.path.join(folder, name)
            out = os.path.join(out_folder, name)
            if not name.endswith(".xml"):
                shutil.copyfile(path, out)
                continue
            with open(path, encoding="utf-8") as f:
                text = f.read()
            if os.path.basename(folder).startswith("values"):
                text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<attr\s+format="[^"]*"\s+name="(android:[^"]+)"', r'<attr name="\1"', text)
                text = re.sub(r'<attr\s+name="(android:[^"]+)"\s+format="[^"]*"', r'<attr name="\1"', text)
            else:
                text = text.replace('"@id/', '"@+id/')
            with open(out, "w", encoding="utf-8") as f:
                f.write(text)


def aar_package(aar):
    with zipfile.ZipFile(aar) as z:
        text = z.read("AndroidManifest.xml").decode("utf-8")
    return re.search(r'package="([^"]+)"', text).group(1)


def unpack_aars():
    main_dir = os.path.join(target, "aar", "main")
    test_dir = os.path.join(target, "aar", "test")
    main_aars = sorted(os.listdir(main_dir))
    res_dirs, packages = [], []
    for name in main_aars:
        aar = os.path.join(main_dir, name)
        unpack_classes(aar, os.path.join(target, "classes"))
        unpacked = os.path.join(target, "aar-unpacked", name[:-4])
        shutil.rmtree(unpacked, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(unpacked)
        res = os.path.join(unpacked, "res")
        if os.path.isdir(res) and any(os.scandir(res)):
            fixed = os.path.join(target, "aar-res", name[:-4])
            shutil.rmtree(fixed, ignore_errors=True)
            rewrite_res(res, fixed)
            res_dirs.append(fixed)
            package = aar_package(aar)
            if package not in OWN_R_PACKAGES and package not in packages:
                packages.append(package)
    for name in sorted(os.listdir(test_dir)):
        if name not in main_aars:
            unpack_classes(os.path.join(test_dir, name), os.path.join(target, "aar-test-classes"))
    return res_dirs, packages


def aapt(framework, res_dirs, *extra):
    command = ["aapt", "package", "-f", "--auto-add-overlay", "-M", manifest, "-I", framework]
    for res in res_dirs:
        command += ["-S", res]
    subprocess.run(command + list(extra), check=True)


def type_pins(framework, res_dirs):
    """Lists the types with a first pass (without the pins, which abort it) and pins each."""
    pass_one = os.path.join(target, "aapt-pass-one")
    shutil.rmtree(pass_one, ignore_errors=True)
    shutil.copytree(app_res, os.path.join(pass_one, "res"),
                    ignore=lambda folder, names: ["public.xml"] if folder.endswith("values") else [])
    aapt(framework, [os.path.join(pass_one, "res")] + res_dirs, "-m", "-J", pass_one,
         "--output-text-symbols", pass_one)
    first = {}
    with open(os.path.join(pass_one, "R.txt"), encoding="utf-8") as f:
        for line in f:
            kind, name = line.split()[1:3]
            if kind != "styleable":
                first.setdefault(kind, name)
    free = (i for i in range(0x02, 0x7f) if i not in PINNED_TYPES.values())
    pins = ['    <public type="%s" name="%s" id="0x7f%02x0000"/>' % (kind, name, next(free))
            for kind, name in first.items() if kind not in PINNED_TYPES]
    generated = os.path.join(target, "generated-res")
    os.makedirs(os.path.join(generated, "values"), exist_ok=True)
    with open(os.path.join(generated, "values", "public_types.xml"), "w", encoding="utf-8") as f:
        f.write("<resources>\n%s\n</resources>\n" % "\n".join(pins))
    return generated


def main():
    framework = sys.argv[1]
    res_dirs, packages = unpack_aars()
    generated = type_pins(framework, res_dirs)
    r_dir = os.path.join(target, "generated-sources", "r")
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    apk = os.path.join(target, "resources.ap_")
    aapt(framework, [app_res, generated] + res_dirs, "-m", "-J", r_dir,
         "--extra-packages", ":".join(packages), "-F", apk)
    config = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
                % (manifest, apk, APP_PACKAGE))


if __name__ == "__main__":
    main()
