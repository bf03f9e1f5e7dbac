/*
 * main turns the two AAR lists plus a summary of src/main into one stamp string, and returns at
 * once when it equals the saved stamp. Otherwise each compile AAR goes through unpack, which may
 * run Jetifier and then unzips into aars/<name>, and then through copyClasses. Test-only AARs are
 * copied into test-classes. AARs with resources add an overlay folder and their manifest package,
 * so a single aapt run writes R for the app and for each library. The stamp is written only after
 * aapt succeeds, so a failed run is repeated the next time.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

/**
 * Build step (run by exec-maven-plugin in generate-sources): Maven can't put AARs on a class path,
 * so this unpacks each resolved AAR, copies its classes into the output folders and runs Debian's
 * aapt over the app's and the AARs' resources to make R and the resource package Robolectric loads.
 * Args: outdir, compile AAR list file, test AAR list file. AARs built on the old support library
 * are rewritten with Jetifier first. Does nothing when its inputs have not changed.
 */
public class Aars {
    /**
     * File-name prefixes, matched with startsWith against the name without ".aar", that send an
     * AAR through Jetifier in unpack.
     */
    static final String[] JETIFY = {"facebook-", "expandablerecyclerview"};
    /**
     * Passed to aapt with -I so that references to the platform's own resources resolve; aapt
     * fails if this file is absent.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        Path out = Paths.get(args[0]);
        List<String> compile = list(Paths.get(args[1])), test = list(Paths.get(args[2]));
        Path main = Paths.get("src/main");
        Files.createDirectories(out.resolve("tmp"));
        // The stamp changes when either AAR list changes, when the newest mtime or the entry count
        // under res or assets changes, or when the manifest's mtime changes; deleting a file
        // lowers the count even though no timestamp grows.
        String stamp = compile + "|" + test + "|" + newest(main.resolve("res")) + "|" + newest(main.resolve("assets"))
                + "|" + Files.getLastModifiedTime(main.resolve("AndroidManifest.xml"));
        Path stampFile = out.resolve("aars/stamp");
        if (Files.exists(stampFile) && Files.readString(stampFile).equals(stamp)) return;

        List<String> resDirs = new ArrayList<>(), packages = new ArrayList<>();
        for (String aar : compile) {
            Path dir = unpack(out, Paths.get(aar));
            copyClasses(dir, out.resolve("classes"));
            Path res = dir.resolve("res");
            // Only AARs with a non-empty res folder add an -S overlay and an extra package, and
            // only their manifests are read.
            if (Files.isDirectory(res) && Files.list(res).findAny().isPresent()) {
                resDirs.add(res.toString());
                packages.add(manifestPackage(dir.resolve("AndroidManifest.xml")));
            }
        }
        for (String aar : test) {
            // An AAR on both lists is already unpacked into aars and copied into classes, so it is
            // skipped here.
            if (!compile.contains(aar)) copyClasses(unpack(out, Paths.get(aar)), out.resolve("test-classes"));
        }
        // This fixed package is always added last, so R is generated under it as well; the
        // LinkedHashSet below drops duplicate packages and keeps their first order.
        packages.add("com.pedja1.fontwidget.lib");

        Path r = out.resolve("generated-sources/r");
        Files.createDirectories(r);
        // In aapt, -m with -J writes the R.java sources, -F writes the packaged resources, and
        // --auto-add-overlay lets the AAR folders add new resources rather than only override
        // existing ones.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", main.resolve("AndroidManifest.xml").toString(), "-I", FRAMEWORK, "-S", main.resolve("res").toString()));
        for (String res : resDirs) cmd.addAll(List.of("-S", res));
        if (Files.isDirectory(main.resolve("assets"))) cmd.addAll(List.of("-A", main.resolve("assets").toString()));
        cmd.addAll(List.of("--extra-packages", String.join(":", new LinkedHashSet<>(packages)),
                "-J", r.toString(), "-F", out.resolve("resources.ap_").toString()));
        // inheritIO puts aapt's output in the build log; a nonzero exit stops the build before the
        // stamp is saved.
        if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0) throw new IllegalStateException("aapt failed");
        Files.writeString(stampFile, stamp);
    }

    static List<String> list(Path file) throws IOException {
        String s = Files.exists(file) ? Files.readString(file).trim() : "";
        // A missing or blank file gives an empty list; otherwise the text splits on the platform
        // path separator, so two joined AAR paths give two entries.
        return s.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(s.split(File.pathSeparator)));
    }

    static String newest(Path dir) throws IOException {
        // A missing folder contributes "", so creating the folder later changes the stamp.
        if (!Files.isDirectory(dir)) return "";
        try (var files = Files.walk(dir)) {
            // Gives "<newest mtime in ms>/<entry count>", and the folder itself is counted; for
            // example, a folder holding two files gives a count of 3.
            return files.map(p -> p.toFile().lastModified()).max(Long::compare).orElse(0L) + "/"
                    + Files.walk(dir).count();
        }
    }

    static Path unpack(Path out, Path aar) throws Exception {
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        for (String prefix : JETIFY) {
            if (name.startsWith(prefix)) {
                Path jetified = out.resolve("aars/jetified/" + aar.getFileName());
                Files.createDirectories(jetified.getParent());
                // Writes a rewritten copy into aars/jetified with Jetifier's default config; the
                // unpack folder below keeps the original name, so the rewritten copy fills it in
                // place of the original.
                Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null)
                        .transform2(Set.of(new FileMapping(aar.toFile(), jetified.toFile())), true, false);
                aar = jetified;
            }
        }
        Path dir = out.resolve("aars/" + name);
        unzip(Files.newInputStream(aar), dir, e -> true);
        return dir;
    }

    static void copyClasses(Path aarDir, Path target) throws IOException {
        // classes.jar comes first and then each .jar under libs; a missing classes.jar is passed
        // over by the exists check below.
        List<Path> jars = new ArrayList<>(List.of(aarDir.resolve("classes.jar")));
        if (Files.isDirectory(aarDir.resolve("libs"))) try (var libs = Files.list(aarDir.resolve("libs"))) {
            libs.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
        }
        for (Path jar : jars) {
            // META-INF entries are dropped so that the jars' manifests and signatures stay out of
            // the class folders; a later jar overwrites a file with the same path.
            if (Files.exists(jar)) unzip(Files.newInputStream(jar), target, e -> !e.startsWith("META-INF/"));
        }
    }

    static void unzip(InputStream in, Path dir, java.util.function.Predicate<String> keep) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(in))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                Path p = dir.resolve(e.getName()).normalize();
                // Directory entries are skipped because parents are created per file; an entry
                // whose normalized path leaves dir, such as "../x", is skipped too.
                if (e.isDirectory() || !p.startsWith(dir) || !keep.test(e.getName())) continue;
                Files.createDirectories(p.getParent());
                // Files.copy reads only up to the end of the current entry in the zip stream.
                Files.copy(zip, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        // Takes the first package="..." attribute in the manifest text; a manifest without one
        // stops the build.
        var m = java.util.regex.Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!m.find()) throw new IllegalStateException("no package in " + manifest);
        return m.group(1);
    }
}
