/*
 * Prepares Android resources and classes so the app's code can be compiled and run under
 * Robolectric on a plain JVM. main expands each AAR under target/aar into target/classes (jars)
 * and target/aar-res/NAME (resources, manifest package, R.txt), patching values XML for aapt v1.
 * It redoes this only when the sorted list of AAR file names changes, and otherwise removes every
 * class file the expansion did not produce. It then builds a compat package of framework
 * resources, links the app and library resources with aapt into resources.ap_ and generated R
 * sources, derives each library's R from the main R, compiles all of them, and writes the
 * properties file. The static paths set first in main are read by every other method, so they can
 * only run after main has set them.
 */
import java.io.*;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.tools.ToolProvider;

/**
 * Build step run by Maven before the compilers: expands the AARs' classes into target/classes,
 * compiles the app's and the AARs' resources with Debian's aapt v1, writes and compiles the R
 * classes, and writes the test_config.properties that Robolectric reads.
 * Usage: java tools/BuildRes.java BASEDIR ANDROID_ALL_JAR
 */
public class BuildRes {
    /**
     * Used twice: aapt dumps it to learn which framework resources exist, and linking passes it as
     * an include.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static Path base, target, classes;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        classes = target.resolve("classes");
        Files.createDirectories(classes);
        List<Path> aars;
        try (Stream<Path> s = Files.list(target.resolve("aar"))) {
            // Sorting keeps both the stamp and the order of expansion stable from build to build;
            // later jars overwrite earlier class files. Files.list throws if target/aar does not
            // exist.
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        // The stamp holds only file names, one per line. An AAR whose content changes under the
        // same name does not trigger a new expansion.
        String stamp = aars.stream().map(p -> p.getFileName().toString()).collect(Collectors.joining("\n"));
        Path stampFile = target.resolve("aar-res/.stamp");
        Map<String, String> rtxt = new LinkedHashMap<>();
        Path expanded = target.resolve("aar-res/.classes");
        // Re-expands when the stamp or the list of expanded classes is missing, or when the names
        // differ. Wiping classes also drops everything an earlier build compiled there.
        if (!Files.exists(stampFile) || !Files.exists(expanded) || !Files.readString(stampFile).equals(stamp)) {
            deleteTree(target.resolve("aar-res"));
            deleteTree(classes);
            expandAars(aars);
            try (Stream<Path> s = Files.walk(classes)) {
                // Lists every file now in classes, relative to it. These are exactly the AAR
                // classes that later builds keep. The stamp is written only after this list, so a
                // run interrupted before that point leaves no stamp and expands again.
                Files.write(expanded, s.filter(Files::isRegularFile).map(p -> classes.relativize(p).toString()).sorted().collect(Collectors.toList()));
            }
            Files.writeString(stampFile, stamp);
        } else {
            // Every build compiles the project's classes anew: what an earlier build left is removed.
            Set<String> keep = new HashSet<>(Files.readAllLines(expanded));
            try (Stream<Path> s = Files.walk(classes)) {
                for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList()))
                    if (!keep.contains(classes.relativize(p).toString())) Files.delete(p);
            }
        }
        // Maps manifest package to R.txt text for each expanded AAR that has both files. merge
        // concatenates the texts when two AARs share a package, so filterR sees the union of their
        // names. The generated ids folder has neither file and is skipped.
        try (Stream<Path> s = Files.list(target.resolve("aar-res"))) {
            for (Path d : s.filter(Files::isDirectory).sorted().collect(Collectors.toList())) {
                Path pkg = d.resolve("package.txt");
                if (Files.exists(pkg) && Files.exists(d.resolve("R.txt")))
                    rtxt.merge(Files.readString(pkg).trim(), Files.readString(d.resolve("R.txt")), String::concat);
            }
        }
        // Order matters: the compat package must exist before linking, because linking includes
        // it.
        Path compat = buildCompatPackage(Paths.get(args[1]));
        linkResources(compat, rtxt);
        writeTestConfig();
    }

    // ---------------------------------------------------------------- AARs

    static void expandAars(List<Path> aars) throws Exception {
        Path resRoot = target.resolve("aar-res");
        // Macros are gathered from every AAR before any substitution. This is why references are
        // replaced in a second walk, after all extraction, so a macro defined in one AAR can be
        // used in another.
        Map<String, String> macros = new HashMap<>();
        Set<String> ids = new TreeSet<>();
        Pattern plusId = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");
        for (Path aar : aars) {
            // Each AAR gets its own folder named after the file without .aar, for example
            // foo-1.0.aar becomes aar-res/foo-1.0.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path out = resRoot.resolve(name);
            Files.createDirectories(out);
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    // The library's classes.jar and any bundled jars under libs/ all go straight
                    // into target/classes.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        try (InputStream in = zip.getInputStream(e)) { unjar(in); }
                    } else if (n.equals("AndroidManifest.xml")) {
                        String m = new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
                        // Takes the first package attribute. An AAR without one gets no
                        // package.txt, so its R.txt is ignored in main.
                        Matcher pm = Pattern.compile("package=\"([^\"]+)\"").matcher(m);
                        if (pm.find()) Files.writeString(out.resolve("package.txt"), pm.group(1));
                    } else if (n.equals("R.txt")) {
                        Files.write(out.resolve("R.txt"), zip.getInputStream(e).readAllBytes());
                    } else if (n.startsWith("res/")) {
                        Path f = out.resolve(n);
                        Files.createDirectories(f.getParent());
                        byte[] data = zip.getInputStream(e).readAllBytes();
                        // Only XML files are scanned for @+id names, and only files under
                        // res/values* are rewritten. All other resources are copied byte for byte.
                        if (n.endsWith(".xml")) {
                            String x = new String(data, StandardCharsets.UTF_8);
                            Matcher m = plusId.matcher(x);
                            while (m.find()) ids.add(m.group(1));
                            if (n.startsWith("res/values")) x = fixValues(x, macros);
                            data = x.getBytes(StandardCharsets.UTF_8);
                        }
                        Files.write(f, data);
                    }
                }
            }
        }
        // Put each macro's value in place of its @macro/ references (nested macros: several passes).
        List<Path> xmls;
        try (Stream<Path> s = Files.walk(resRoot)) {
            xmls = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        Pattern macroRef = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
        for (Path p : xmls) {
            String x = Files.readString(p), y = x;
            // Runs at most 5 passes, so macros nested up to five deep resolve. For example,
            // a=@macro/b and b=x turn @macro/a into @macro/b and then into x. An unknown macro
            // keeps its whole reference text, so the loop stops after five passes with it left in
            // place.
            for (int pass = 0; pass < 5 && y.contains("@macro/"); pass++)
                y = macroRef.matcher(y).replaceAll(mr -> Matcher.quoteReplacement(macros.getOrDefault(mr.group(1), mr.group())));
            if (y.contains("aapt:attr")) y = extractInlineAttrs(p, y);
            // Rewrites only files whose text changed.
            if (!y.equals(x)) Files.writeString(p, y);
        }
        // Ids that library layouts use as @id/x before their @+id/x.
        Path idsDir = resRoot.resolve("ids/res/values");
        Files.createDirectories(idsDir);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // Declares every name seen as @+id in any library XML, sorted and without duplicates, for
        // example <item type="id" name="title"/>.
        for (String id : ids) sb.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.writeString(idsDir.resolve("ids.xml"), sb.append("</resources>\n"));
    }

    static void unjar(InputStream in) throws IOException {
        ZipInputStream z = new ZipInputStream(in);
        for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
            String n = e.getName();
            // Skips the jar manifest and signature files, so these never land in target/classes.
            if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.matches("META-INF/.*\\.(SF|RSA|DSA)")) continue;
            Path f = classes.resolve(n);
            Files.createDirectories(f.getParent());
            // Copying from a ZipInputStream reads only the current entry, up to its end.
            Files.copy(z, f, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Rewrites aapt2-only syntax of a values file into what aapt v1 reads. */
    static String fixValues(String x, Map<String, String> macros) {
        // Only macros whose value holds no child element match. Their trimmed text is recorded,
        // and the definitions are then removed from the file.
        Matcher m = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>").matcher(x);
        while (m.find()) macros.put(m.group(1), m.group(2).trim());
        x = m.replaceAll("");
        // Turns <id name="x"> into <item type="id" name="x">, together with its closing tag.
        x = x.replaceAll("<id name=", "<item type=\"id\" name=").replaceAll("</id>", "</item>");
        // A dimen whose value ends in % becomes a fraction item. For example, <dimen
        // name="w">50%</dimen> becomes <item type="dimen" format="fraction" name="w">50%</item>.
        x = x.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
        if (x.contains("<declare-styleable")) {
            StringBuffer out = new StringBuffer();
            Matcher st = Pattern.compile("(?s)<declare-styleable[^>]*>.*?</declare-styleable>").matcher(x);
            while (st.find()) {
                Set<String> seen = new HashSet<>();
                StringBuffer body = new StringBuffer();
                // Group 2 is the attr name. The last group takes either a self-closing tag or a
                // body up to </attr>.
                Matcher at = Pattern.compile("(?s)<attr ([^>]*?)name=\"([^\"]+)\"([^>]*?)(/>|>.*?</attr>)").matcher(st.group());
                while (at.find()) {
                    String rep;
                    // Within one declare-styleable, a repeated attr name is dropped and the first
                    // one kept. An android: attr is reduced to a bare reference, without its
                    // format or child values.
                    if (!seen.add(at.group(2))) rep = "";
                    else if (at.group(2).startsWith("android:")) rep = "<attr name=\"" + at.group(2) + "\"/>";
                    else rep = at.group();
                    at.appendReplacement(body, Matcher.quoteReplacement(rep));
                }
                at.appendTail(body);
                st.appendReplacement(out, Matcher.quoteReplacement(body.toString()));
            }
            st.appendTail(out);
            x = out.toString();
        }
        return x;
    }

    /** Moves each aapt:attr inline resource into its own file beside the parent and references it. */
    static String extractInlineAttrs(Path file, String x) throws IOException {
        // Group 1 is the attribute name, and group 2 is the single child element. The \3
        // back-reference makes that element end at the closing tag that matches its own name.
        Pattern p = Pattern.compile("(?s)<aapt:attr name=\"([^\"]+)\">\\s*(<(\\w[\\w.:-]*).*?</\\3>)\\s*</aapt:attr>");
        // n numbers the files taken from one source file, giving NAME_inline_0, NAME_inline_1 and
        // so on.
        for (int n = 0; ; n++) {
            // innermost first: an inline resource holding no further aapt:attr
            Matcher m = p.matcher(x);
            int start = -1, end = -1, from = 0; String attr = null, body = null;
            while (m.find(from)) {
                // An outer match would contain the inner aapt:attr, so the search restarts one
                // character after each such start until it finds a block with no nested block. By
                // the time an outer block is taken, its inner blocks have already become
                // attributes.
                if (!m.group(2).contains("aapt:attr")) { start = m.start(); end = m.end(); attr = m.group(1); body = m.group(2); break; }
                from = m.start() + 1;
            }
            if (start < 0) break;
            String base = file.getFileName().toString().replace(".xml", "") + "_inline_" + n;
            // The resource type comes from the folder name before the first dash. For example,
            // drawable-v21 gives drawable.
            String dirType = file.getParent().getFileName().toString().split("-")[0];
            Path out = file.resolveSibling(base + ".xml");
            // The android namespace is added to the new root only when the body lacks it. The aapt
            // namespace is always added.
            String ns = body.contains("xmlns:android") ? "" : " xmlns:android=\"http://schemas.android.com/apk/res/android\"";
            String b = body.replaceFirst("^<([\\w.:-]+)", "<$1" + ns + " xmlns:aapt=\"http://schemas.android.com/aapt\"");
            Files.writeString(out, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + b + "\n");
            // add the attribute to the enclosing start tag
            int tagStart = x.lastIndexOf('<', start - 1);
            while (tagStart > 0 && (x.startsWith("</", tagStart) || x.startsWith("<!", tagStart))) tagStart = x.lastIndexOf('<', tagStart - 1);
            int tagEnd = x.indexOf('>', tagStart);
            // anim, animator and interpolator folders are referenced under their own type. Every
            // other folder is referenced as @drawable.
            String ref = "@" + (dirType.equals("anim") || dirType.equals("animator") || dirType.equals("interpolator") ? dirType : "drawable") + "/" + base;
            if (x.charAt(tagEnd - 1) == '/') tagEnd--;
            // Inserts attr="@type/base" before the '>' of the start tag, keeps the text between
            // that tag and the block, and drops the block. For example, <path><aapt:attr
            // name="android:fillColor"><gradient>…</gradient></aapt:attr></path> in icon.xml
            // becomes <path android:fillColor="@drawable/icon_inline_0"></path>.
            x = x.substring(0, tagEnd) + " " + attr + "=\"" + ref + "\"" + x.substring(tagEnd, start) + x.substring(end);
        }
        return x;
    }

    // ---------------------------------------------------------------- framework compat package

    /** A compile-only package declaring the public framework resources that android-all has and framework-res.apk lacks. */
    static Path buildCompatPackage(Path androidAll) throws Exception {
        Path dir = target.resolve("fw-compat");
        Path apk = dir.resolve("compat.apk");
        // The package is built once and then reused. A different android-all jar is only picked up
        // after target/fw-compat is deleted.
        if (Files.exists(apk)) return apk;
        Set<String> known = new HashSet<>();
        Process pr = new ProcessBuilder("aapt", "dump", "resources", FRAMEWORK).redirectErrorStream(true).start();
        // Collects type/name for every android: resource that the framework apk declares, such as
        // attr/textColor.
        Matcher sm = Pattern.compile("spec resource 0x[0-9a-f]{8} android:(\\w+/[\\w.]+):").matcher(new String(pr.getInputStream().readAllBytes()));
        while (sm.find()) known.add(sm.group(1));
        // The output is read in full before waitFor, so aapt cannot block on a full pipe. Its exit
        // code is not checked here.
        pr.waitFor();
        StringBuilder pub = new StringBuilder(), defs = new StringBuilder();
        // A null parent means the android.R classes come only from the given jar, not from this
        // tool's own classpath.
        try (URLClassLoader cl = new URLClassLoader(new URL[]{androidAll.toUri().toURL()}, null)) {
            for (String type : List.of("attr", "color", "dimen", "string", "id", "style", "integer", "bool", "drawable")) {
                Class<?> c = Class.forName("android.R$" + type, false, cl);
                for (Field f : c.getFields()) {
                    if (f.getType() != int.class) continue;
                    int id = f.getInt(null);
                    // Style fields use underscores where resource names use dots. For example,
                    // Theme_Material becomes Theme.Material.
                    String name = f.getName(), rn = type.equals("style") ? name.replace('_', '.') : name;
                    // Skips names the framework apk already has, and ids whose type byte (bits 16
                    // to 23) is above 0x40.
                    if (known.contains(type + "/" + rn) || ((id >> 16) & 0xff) > 0x40) continue;
                    // A public entry pins each added resource to the same id that android-all
                    // gives it.
                    pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, rn, id));
                    // Each added resource also gets a placeholder definition of its type, such as
                    // a black color, 0dp, an empty string or false.
                    switch (type) {
                        case "attr": defs.append("  <attr name=\"").append(rn).append("\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>\n"); break;
                        case "color": defs.append("  <color name=\"").append(rn).append("\">#ff000000</color>\n"); break;
                        case "dimen": defs.append("  <dimen name=\"").append(rn).append("\">0dp</dimen>\n"); break;
                        case "string": defs.append("  <string name=\"").append(rn).append("\"></string>\n"); break;
                        case "id": defs.append("  <item type=\"id\" name=\"").append(rn).append("\"/>\n"); break;
                        case "style": defs.append("  <style name=\"").append(rn).append("\"/>\n"); break;
                        case "integer": defs.append("  <integer name=\"").append(rn).append("\">0</integer>\n"); break;
                        case "bool": defs.append("  <bool name=\"").append(rn).append("\">false</bool>\n"); break;
                        case "drawable": defs.append("  <drawable name=\"").append(rn).append("\">#00000000</drawable>\n"); break;
                    }
                }
            }
        }
        Path values = dir.resolve("res/values");
        Files.createDirectories(values);
        Files.writeString(values.resolve("public.xml"), "<resources>\n" + pub + "</resources>\n");
        Files.writeString(values.resolve("defs.xml"), "<resources>\n" + defs + "</resources>\n");
        // The package name android lets app and library resources refer to these entries as
        // android: names.
        Files.writeString(dir.resolve("AndroidManifest.xml"), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        run(List.of("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-F", apk.toString()));
        return apk;
    }

    // ---------------------------------------------------------------- aapt and R

    static void linkResources(Path compat, Map<String, String> libR) throws Exception {
        Path rsrc = target.resolve("generated-r");
        // The generated R sources are rebuilt from scratch on every build.
        deleteTree(rsrc);
        Files.createDirectories(rsrc);
        // -m puts R.java under package folders inside -J. --auto-add-overlay lets later -S folders
        // add new resources, not only override existing ones. -F writes resources.ap_, which
        // writeTestConfig points Robolectric at.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-crunch",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", FRAMEWORK, "-I", compat.toString(),
                "-J", rsrc.toString(), "-F", target.resolve("resources.ap_").toString()));
        Path appRes = base.resolve("src/main/res");
        // When several -S folders hold the same resource, aapt gives the leftmost one precedence.
        // The app's res therefore comes first, ahead of the libraries.
        if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        try (Stream<Path> s = Files.list(target.resolve("aar-res"))) {
            for (Path d : s.sorted().collect(Collectors.toList()))
                if (Files.isDirectory(d.resolve("res")) && !d.getFileName().toString().equals("ids")) { cmd.add("-S"); cmd.add(d.resolve("res").toString()); }
        }
        cmd.add("-S"); cmd.add(target.resolve("aar-res/ids/res").toString());
        // r-packages.txt lists one package per line, ignoring blank lines and lines starting with
        // #. aapt writes a full copy of the main R into each listed package.
        List<String> own = Files.exists(base.resolve("r-packages.txt"))
                ? Files.readAllLines(base.resolve("r-packages.txt")).stream().map(String::trim).filter(l -> !l.isEmpty() && !l.startsWith("#")).collect(Collectors.toList())
                : List.of();
        if (!own.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", own)); }
        run(cmd);
        // This must equal the package in src/main/AndroidManifest.xml, or the main R.java is not
        // found and readString throws.
        String manifestPkg = "com.renvozo.dalvovia";
        Path mainR = rsrc.resolve(manifestPkg.replace('.', '/')).resolve("R.java");
        String rJava = Files.readString(mainR);
        List<Path> sources = new ArrayList<>();
        try (Stream<Path> s = Files.walk(rsrc)) { s.filter(p -> p.toString().endsWith(".java")).forEach(sources::add); }
        for (Map.Entry<String, String> e : libR.entrySet()) {
            // Skips the manifest package and the r-packages.txt packages, because aapt has already
            // written a full R for them.
            if (e.getKey().equals(manifestPkg) || own.contains(e.getKey())) continue;
            Path out = rsrc.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, filterR(rJava, e.getKey(), e.getValue()));
            sources.add(out);
        }
        var javac = ToolProvider.getSystemJavaCompiler();
        // Compiles the aapt R sources and the filtered library R sources into target/classes at
        // level 8. -Xlint:-options silences the warning javac gives for an old -source without a
        // bootstrap classpath.
        List<String> args = new ArrayList<>(List.of("-nowarn", "-d", classes.toString(), "-source", "8", "-target", "8", "-Xlint:-options"));
        sources.forEach(p -> args.add(p.toString()));
        // null streams make javac use standard input, output and error. Any non-zero result stops
        // the build.
        if (javac.run(null, null, null, args.toArray(new String[0])) != 0) throw new IllegalStateException("javac of R failed");
    }

    /** A library's R: the main R with only the names that the library's R.txt lists. */
    static String filterR(String rJava, String pkg, String rtxt) {
        Set<String> names = new HashSet<>();
        for (String line : rtxt.split("\n")) {
            String[] p = line.trim().split(" ");
            // An R.txt line such as "int string app_name 0x7f0f001b" gives string/app_name. "int[]
            // styleable Foo { … }" gives styleable/Foo.
            if (p.length >= 3) names.add(p[1] + "/" + p[2]);
        }
        StringBuilder out = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        // Relies on aapt's R.java layout, where each nested class ends with a newline, four spaces
        // and }.
        Matcher cls = Pattern.compile("(?s)public static final class (\\w+) \\{(.*?)\\n    \\}").matcher(rJava);
        while (cls.find()) {
            String type = cls.group(1);
            StringBuilder body = new StringBuilder();
            // Group 1 is an optional final and group 2 an optional []. The value runs to the first
            // ';', which also covers an array initializer.
            Matcher f = Pattern.compile("(?s)public static (final )?int(\\[\\])? (\\w+)\\s*=\\s*(.*?);").matcher(cls.group(2));
            while (f.find()) if (names.contains(type + "/" + f.group(3)))
                body.append("        public static ").append(f.group(1) == null ? "" : f.group(1)).append("int").append(f.group(2) == null ? "" : "[]")
                    .append(' ').append(f.group(3)).append(" = ").append(f.group(4)).append(";\n");
            // Types with no listed names are left out of the library's R.
            if (body.length() > 0) out.append("    public static final class ").append(type).append(" {\n").append(body).append("    }\n");
        }
        return out.append("}\n").toString();
    }

    static void writeTestConfig() throws IOException {
        // Written inside target/classes, so the file sits on the test classpath under
        // com/android/tools.
        Path f = classes.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(f.getParent());
        Files.writeString(f, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=com.renvozo.dalvovia\n");
    }

    static void run(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Output is read before waitFor so the child cannot stall on a full pipe. It is printed
        // only when the exit code is non-zero.
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) {
            System.err.println(out);
            // The exception message holds at most the first 200 characters of the command line.
            throw new IllegalStateException("failed: " + String.join(" ", cmd).substring(0, Math.min(200, String.join(" ", cmd).length())));
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order puts each child path ahead of its parent, so folders are already empty
            // when they are deleted.
            for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
        }
    }
}
