/*
 * Fills in the app manifest, then walks the AARs in name order, copying jar classes into
 * target/classes and res files into a folder per AAR while collecting each library's package. It
 * then runs aapt once over the app's and the libraries' resource folders. Only after aapt succeeds
 * does it drop the app's generated R.java and write the properties that point Robolectric at the
 * manifest and resource apk.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

/**
 * Build helper, JDK only, run by the pom in generate-sources. Maven puts no AAR on a class path, so for
 * each AAR in target/aars this writes its classes (classes.jar, libs/*.jar) into target/classes and its
 * res/ into target/aar-res, then links the app's and all libraries' resources with aapt once: that gives
 * the libraries' R classes and the resource apk that Robolectric loads. The app's R.java is its own.
 * Arguments: project folder, target folder, app package.
 */
public class UnpackAars {
    public static void main(String[] args) throws Exception {
        Path project = Paths.get(args[0]), target = Paths.get(args[1]);
        String appPackage = args[2];
        Path classes = target.resolve("classes"), aarRes = target.resolve("aar-res");
        Path gen = target.resolve("generated-sources/r"), manifest = target.resolve("AndroidManifest.xml");
        Files.createDirectories(gen);

        String appManifest = Files.readString(project.resolve("src/main/AndroidManifest.xml"));
        // aapt does not expand the ${applicationId} placeholder, so the copy it reads, which
        // Robolectric also gets later, has the real package in its place.
        Files.writeString(manifest, appManifest.replace("${applicationId}", appPackage));

        // The app's res is the first -S folder, and aapt gives the first match precedence, so app
        // resources override library ones. --auto-add-overlay lets later folders add names the app
        // lacks, and -m puts R files in package folders under -J.
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString(),
                "-S", project.resolve("src/main/res").toString()));
        List<String> packages = new ArrayList<>();
        File[] aars = target.resolve("aars").toFile().listFiles((dir, name) -> name.endsWith(".aar"));
        // listFiles gives no fixed order. Sorting keeps the -S order, the package list and the jar
        // that wins a class clash the same on every build.
        Arrays.sort(aars);
        for (File aar : aars) {
            // core-1.0.aar gives aar-res/core-1.0, and entry names begin with res/, so files land
            // under aar-res/core-1.0/res, the folder passed to aapt below.
            Path res = aarRes.resolve(aar.getName().replace(".aar", ""));
            boolean hasRes = false;
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry entry : Collections.list(zip.entries())) {
                    String name = entry.getName();
                    if (entry.isDirectory()) continue;
                    if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                        unjar(zip.getInputStream(entry), classes);
                    } else if (name.startsWith("res/")) {
                        hasRes = true;
                        Path out = res.resolve(name);
                        Files.createDirectories(out.getParent());
                        byte[] bytes = zip.getInputStream(entry).readAllBytes();
                        if (name.endsWith(".xml")) bytes = forAapt1(new String(bytes, StandardCharsets.UTF_8));
                        Files.write(out, bytes);
                    } else if (name.equals("AndroidManifest.xml")) {
                        String text = new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
                        // 9 is the length of the package attribute's name, equals sign and opening
                        // quote, and the value runs to the next quote.
                        int start = text.indexOf("package=\"") + 9;
                        packages.add(text.substring(start, text.indexOf('"', start)));
                    }
                }
            }
            if (hasRes) {
                aapt.add("-S");
                aapt.add(res.resolve("res").toString());
            }
        }
        aapt.add("--extra-packages");
        // The set drops a package that several AARs share but keeps the sorted order, and aapt
        // writes an R class for each colon-separated package.
        aapt.add(String.join(":", new LinkedHashSet<>(packages)));
        // inheritIO shows aapt's output in the build log, and a nonzero exit stops the build
        // before any later step.
        if (new ProcessBuilder(aapt).inheritIO().start().waitFor() != 0) throw new IllegalStateException("aapt failed");
        // The path is the app package as folders, so com.example.app gives com/example/app/R.java;
        // delete throws if aapt wrote none there.
        Files.delete(gen.resolve(appPackage.replace('.', '/') + "/R.java"));

        Path config = classes.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + manifest + "\nandroid_resource_apk="
                + target.resolve("resources.ap_") + "\nandroid_custom_package=" + appPackage + "\n");
    }

    private static void unjar(InputStream in, Path into) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry entry; (entry = jar.getNextEntry()) != null; ) {
            String name = entry.getName();
            if (entry.isDirectory() || name.equals("META-INF/MANIFEST.MF") || name.endsWith("module-info.class")) continue;
            Path out = into.resolve(name);
            Files.createDirectories(out.getParent());
            // Copies only the current entry's bytes, and REPLACE_EXISTING lets reruns and later
            // jars overwrite a class of the same name.
            Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** aapt 1 rejects `<id name=".."/>` in values and knows no android:lStar (API 31). */
    private static byte[] forAapt1(String xml) {
        // An id element becomes an item element with type id and the same name. Each lStar pattern
        // also takes the whitespace before it, so no blank line or stray space is left.
        return xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                .replaceAll("\\s*<attr name=\"android:lStar\"\\s*/>", "")
                .replaceAll("\\s*<item name=\"android:lStar\">[^<]*</item>", "")
                .replaceAll("\\s+android:lStar=\"[^\"]*\"", "")
                .getBytes(StandardCharsets.UTF_8);
    }
}
