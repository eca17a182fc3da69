// Android build steps that Maven has no plugin for, run by gmavenplus in generate-sources (see pom.xml):
// 1. the sources to compile: src/main/java plus stubs/;
// 2. every AAR unpacked under target/aars, its classes.jar (and libs/*.jar) put on every classpath;
// 3. Debian's aapt (v1) over src/main/res and the AARs' res/: the app's R, one R per library package
//    (from the library's R.txt, with the app's ids), and the resource APK that Robolectric loads.
import groovy.io.FileType
import java.util.zip.ZipFile
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.apache.maven.model.Resource

def base = project.basedir
def target = new File(project.build.directory)

// 1. Sources: src/main/java is Maven's own root; the stand-ins join it.
def stubs = new File(base, 'stubs')
if (stubs.exists()) project.addCompileSourceRoot(stubs.path)

// 2. AARs
def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
jarHandler.language = 'java'
def libraries = []
def extra = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(target, "aars/${a.groupId}-${a.artifactId}-${a.baseVersion}")
    def stamp = new File(dir, '.unpacked')
    if (!stamp.exists()) {
        dir.deleteDir()
        new ZipFile(a.file).withCloseable { zip ->
            zip.entries().findAll { !it.directory }.each { e ->
                def out = new File(dir, e.name)
                out.parentFile.mkdirs()
                out.withOutputStream { o -> o << zip.getInputStream(e) }
            }
        }
        rewriteResources(new File(dir, 'res'))
        stamp.text = a.file.path
    }
    def classes = new File(dir, 'classes.jar')
    if (!classes.exists()) {
        // An AAR without code still stands on the classpath as an empty jar.
        new java.util.jar.JarOutputStream(new FileOutputStream(classes)).close()
    }
    a.file = classes
    a.artifactHandler = jarHandler
    new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.each { jar ->
        def lib = new DefaultArtifact(a.groupId, a.artifactId + '-' + jar.name - '.jar', a.version, a.scope,
                'jar', null, jarHandler)
        lib.file = jar
        extra << lib
    }
    libraries << dir
}
project.artifacts.addAll(extra)

// aapt v1 rejects some aapt2 input: same-meaning rewrites. It knows the framework up to API 29 only, so the
// resources for API 30 and later are left out (the base ones stand for them).
def rewriteResources(File res) {
    if (!res.exists()) return
    res.listFiles().findAll { (it.name =~ /-v(\d+)$/).with { m -> m.find() && (m.group(1) as int) >= 30 } }*.deleteDir()
    res.eachFileRecurse(FileType.FILES) { f ->
        if (!f.name.endsWith('.xml')) return
        def text = f.getText('UTF-8')
        def fixed = text
        if (f.parentFile.name.startsWith('values')) {
            fixed = fixed.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                    .replaceAll(/<id name="([^"]+)">\s*<\/id>/, '<item type="id" name="$1"/>')
                    .replaceAll(/<attr format="[^"]*" name="(android:[^"]+)"/, '<attr name="$1"')
                    .replaceAll(/<attr name="(android:[^"]+)" format="[^"]*"/, '<attr name="$1"')
                    .replaceAll(/<dimen name="([^"]+)">([^<]*%)<\/dimen>/, '<item type="dimen" format="fraction" name="$1">$2</item>')
        } else {
            fixed = fixed.replaceAll(/="@id\//, '="@+id/')
        }
        if (fixed != text) f.setText(fixed, 'UTF-8')
    }
}

// 3. Resources
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def res = new File(base, 'src/main/res')
def aaptOut = new File(target, 'aapt')
def rDir = new File(target, 'generated-sources/aapt')
def apk = new File(aaptOut, 'resources.ap_')
def resDirs = [res] + libraries.collect { new File(it, 'res') }.findAll { it.exists() }
def assetDirs = [new File(base, 'src/main/assets')] + libraries.collect { new File(it, 'assets') }
def inputs = new StringBuilder()
([manifest] + resDirs + assetDirs.findAll { it.exists() }).each { d ->
    if (d.isFile()) inputs << "${d.path} ${d.length()} ${d.lastModified()}\n"
    else d.eachFileRecurse(FileType.FILES) { f -> inputs << "${f.path} ${f.length()} ${f.lastModified()}\n" }
}
def stamp = new File(aaptOut, 'inputs.txt')
if (!apk.exists() || !stamp.exists() || stamp.text != inputs.toString()) {
    aaptOut.deleteDir()
    rDir.deleteDir()
    aaptOut.mkdirs()
    rDir.mkdirs()
    def assets = new File(aaptOut, 'assets')
    assetDirs.reverse().findAll { it.exists() }.each { d ->
        d.eachFileRecurse(FileType.FILES) { f ->
            def out = new File(assets, d.toPath().relativize(f.toPath()).toString())
            out.parentFile.mkdirs()
            out.bytes = f.bytes
        }
    }
    def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
               '--min-sdk-version', '26', '--target-sdk-version', '34',
               '-M', manifest.path, '-I', '/usr/share/android-framework-res/framework-res.apk',
               '-J', rDir.path, '--output-text-symbols', aaptOut.path, '-F', apk.path]
    resDirs.each { cmd += ['-S', it.path] }
    if (assets.exists()) cmd += ['-A', assets.path]
    def proc = cmd.execute()
    def err = new StringBuffer()
    proc.consumeProcessOutput(err, err)
    if (proc.waitFor() != 0) throw new RuntimeException("aapt failed:\n$err")

    // One R per library package, with the app's final ids (as the Android build gives an app).
    def ids = [:]
    new File(aaptOut, 'R.txt').eachLine { line ->
        def p = line.split(' ', 4)
        ids["${p[1]} ${p[2]}"] = line
    }
    def perPackage = [:].withDefault { new TreeMap() }
    libraries.each { dir ->
        def rtxt = new File(dir, 'R.txt')
        def man = new File(dir, 'AndroidManifest.xml')
        if (!rtxt.exists() || !man.exists()) return
        def pkg = (man.text =~ /package="([^"]+)"/).with { it.find() ? it.group(1) : null }
        if (!pkg || pkg == 'dralalio.launcher') return
        rtxt.eachLine { line ->
            def p = line.split(' ', 4)
            if (p.length == 4 && ids["${p[1]} ${p[2]}"]) perPackage[pkg]["${p[1]} ${p[2]}"] = ids["${p[1]} ${p[2]}"]
        }
    }
    perPackage.each { pkg, lines ->
        def byType = lines.values().groupBy { it.split(' ', 4)[1] }
        def out = new StringBuilder("package $pkg;\n\npublic final class R {\n")
        byType.each { type, entries ->
            out << "  public static final class $type {\n"
            entries.each { line ->
                def p = line.split(' ', 4)
                out << "    public static final ${p[0]} ${p[2]} = ${p[3]};\n"
            }
            out << "  }\n"
        }
        out << "}\n"
        def file = new File(rDir, pkg.replace('.', '/') + '/R.java')
        file.parentFile.mkdirs()
        file.text = out.toString()
    }
    stamp.text = inputs.toString()
}

// Robolectric reads the manifest and the resource APK from this file on the test classpath.
def testConfig = new File(target, 'generated-test-resources/android')
new File(testConfig, 'com/android/tools').mkdirs()
new File(testConfig, 'com/android/tools/test_config.properties').text =
        "android_merged_manifest=${manifest.path}\nandroid_resource_apk=${apk.path}\nandroid_custom_package=dralalio.launcher\n"
if (!project.build.testResources.any { it.directory == testConfig.path }) {
    project.build.addTestResource(new Resource(directory: testConfig.path))
}
