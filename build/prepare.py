# The Android part of the build, run by Maven at generate-sources (no Gradle, no Android SDK here):
# puts the AARs' classes on the class path, links all res with Debian's aapt into one resource
# package, writes R for the app and for each library package, the view binding classes, and the
# properties through which Robolectric finds the resources.
import os, re, shutil, subprocess, zipfile
import xml.etree.ElementTree as ET

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(BASE, 'target')
GEN = os.path.join(T, 'generated-sources', 'android')
CLASSES = os.path.join(T, 'classes')
APP = 'dev.brivivia.hanrivtemp'
MANIFEST = os.path.join(BASE, 'src', 'main', 'AndroidManifest.xml')
ANDROID = '{http://schemas.android.com/apk/res/android}'


def clean_res(src, dst):
    # aapt v1 reads older res than these libraries ship
    for root, dirs, files in os.walk(src):
        rel = os.path.relpath(root, src)
        if rel.startswith('navigation'):
            continue
        values = os.path.basename(root).startswith('values')
        os.makedirs(os.path.join(dst, rel), exist_ok=True)
        for f in files:
            path = os.path.join(root, f)
            out = os.path.join(dst, rel, f)
            if not f.endswith('.xml'):
                shutil.copy(path, out)
                continue
            text = open(path, encoding='utf-8').read()
            if values:
                text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<attr [^>]*name="android:[^>]*>',
                              lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), text)
            else:
                text = text.replace('"@id/', '"@+id/')
            open(out, 'w', encoding='utf-8').write(text)


def unpack_aars():
    libs = []
    for aar in sorted(os.listdir(os.path.join(T, 'aars'))):
        name = aar[:-4]
        home = os.path.join(T, 'aar', name)
        if not os.path.isdir(home):
            with zipfile.ZipFile(os.path.join(T, 'aars', aar)) as z:
                z.extractall(home + '.tmp')
            jars = [os.path.join(home + '.tmp', 'classes.jar')]
            libdir = os.path.join(home + '.tmp', 'libs')
            if os.path.isdir(libdir):
                jars += [os.path.join(libdir, j) for j in os.listdir(libdir) if j.endswith('.jar')]
            for path in jars:
                if os.path.exists(path):
                    with zipfile.ZipFile(path) as z:
                        for entry in z.namelist():
                            if not entry.startswith('META-INF/') or entry.endswith('.kotlin_module'):
                                z.extract(entry, CLASSES)
            if os.path.isdir(os.path.join(home + '.tmp', 'res')):
                clean_res(os.path.join(home + '.tmp', 'res'), os.path.join(home + '.tmp', 'res-clean'))
            os.rename(home + '.tmp', home)
        package = ET.parse(os.path.join(home, 'AndroidManifest.xml')).getroot().get('package')
        res = os.path.join(home, 'res-clean')
        libs.append((package, res if os.path.isdir(res) else None))
    return libs


def link(libs):
    os.makedirs(GEN, exist_ok=True)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', MANIFEST,
           '-S', os.path.join(BASE, 'src', 'main', 'res')]
    for _, res in libs:
        if res:
            cmd += ['-S', res]
    cmd += ['-I', '/usr/share/android-framework-res/framework-res.apk', '-J', GEN,
            '-F', os.path.join(T, 'resources.ap_')]
    subprocess.run(cmd, check=True)
    r_path = os.path.join(GEN, *APP.split('.'), 'R.java')
    r = open(r_path, encoding='utf-8').read().replace('public static final class', 'public static class')
    open(r_path, 'w', encoding='utf-8').write(r)
    kinds = re.findall(r'public static class (\w+)', r)
    for package, _ in libs:
        if package in (APP, 'dev.brivivia.peekalert'):
            continue
        body = ''.join('    public static class %s extends %s.R.%s {}\n' % (k, APP, k) for k in kinds)
        out = os.path.join(GEN, *package.split('.'), 'R.java')
        os.makedirs(os.path.dirname(out), exist_ok=True)
        open(out, 'w').write('package %s;\n\npublic final class R {\n%s}\n' % (package, body))


def camel(name):
    return re.sub(r'_(\w)', lambda m: m.group(1).upper(), name)


def view_class(tag):
    if '.' in tag:
        return tag
    if tag in ('View', 'ViewStub', 'SurfaceView', 'TextureView', 'ViewGroup'):
        return 'android.view.' + tag
    return ('android.webkit.' if tag == 'WebView' else 'android.widget.') + tag


def binding_name(layout):
    return camel('_' + layout) + 'Binding'


def write_binding(layout):
    # The class view binding would generate: one field a view with an id, an include with an id
    # as the binding of its layout.
    root = ET.parse(os.path.join(BASE, 'src', 'main', 'res', 'layout', layout + '.xml')).getroot()
    fields = []
    for el in root.iter():
        ident = el.get(ANDROID + 'id', '')
        if not ident.startswith('@+id/'):
            continue
        ident = ident[5:]
        if el is root:
            kind = view_class(el.tag)
            find = '(%s) rootView' % kind
        elif el.tag == 'include':
            kind = binding_name(el.get('layout')[8:])
            find = '%s.bind(ViewBindings.findChildViewById(rootView, R.id.%s))' % (kind, ident)
        else:
            kind = view_class(el.tag)
            find = '(%s) ViewBindings.findChildViewById(rootView, R.id.%s)' % (kind, ident)
        fields.append((camel(ident), kind, find))
    name = binding_name(layout)
    root_kind = view_class(root.tag)
    src = ['package %s.databinding;\n' % APP,
           'import android.view.LayoutInflater;\nimport android.view.View;\nimport android.view.ViewGroup;',
           'import androidx.viewbinding.ViewBinding;\nimport androidx.viewbinding.ViewBindings;',
           'import %s.R;\n' % APP,
           'public final class %s implements ViewBinding {' % name,
           '    private final %s rootView;' % root_kind]
    src += ['    public final %s %s;' % (kind, field) for field, kind, _ in fields]
    src += ['    private %s(View rootView) {' % name, '        this.rootView = (%s) rootView;' % root_kind]
    src += ['        this.%s = %s;' % (field, find) for field, _, find in fields]
    src += ['    }',
            '    @Override public %s getRoot() { return rootView; }' % root_kind,
            '    public static %s inflate(LayoutInflater inflater) { return inflate(inflater, null, false); }' % name,
            '    public static %s inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {' % name,
            '        View root = inflater.inflate(R.layout.%s, parent, false);' % layout,
            '        if (attachToParent) parent.addView(root);',
            '        return bind(root);',
            '    }',
            '    public static %s bind(View rootView) { return new %s(rootView); }' % (name, name),
            '}\n']
    out = os.path.join(GEN, *APP.split('.'), 'databinding', name + '.java')
    os.makedirs(os.path.dirname(out), exist_ok=True)
    open(out, 'w', encoding='utf-8').write('\n'.join(src))


def main():
    libs = unpack_aars()
    link(libs)
    for f in os.listdir(os.path.join(BASE, 'src', 'main', 'res', 'layout')):
        if f != 'layout_alert.xml':  # peekalert's own LayoutAlertBinding binds it
            write_binding(f[:-4])
    props = os.path.join(T, 'test-classes', 'com', 'android', 'tools', 'test_config.properties')
    os.makedirs(os.path.dirname(props), exist_ok=True)
    open(props, 'w').write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n'
                           % (os.path.join(T, 'resources.ap_'), MANIFEST, APP))


main()
