// Build step, not app code: writes the classes of some jars into a classes folder, with the classes of
// one package moved to another and every reference to them rewritten (ASM's ClassRemapper), as
// maven-shade-plugin's relocations do. The package's R classes stay where they are: aapt generates them
// for the app under the library's own package. The pom runs it as a single-file program:
//   java -cp <asm, asm-commons> build-tools/Relocate.java FROM/ TO/ OUT_DIR JAR[:JAR...]
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Relocate {
    public static void main(String[] args) throws IOException {
        String from = args[0], to = args[1];
        File out = new File(args[2]);
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                if (!name.startsWith(from)) return name;
                String rest = name.substring(from.length());
                return rest.equals("R") || rest.startsWith("R$") ? name : to + rest;
            }
        };
        for (String jar : args[3].split(File.pathSeparator)) {
            try (ZipInputStream in = new ZipInputStream(new FileInputStream(jar))) {
                for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                    String name = e.getName();
                    if (e.isDirectory() || name.startsWith("META-INF/")) continue;
                    byte[] data = in.readAllBytes();
                    if (name.endsWith(".class")) {
                        ClassWriter writer = new ClassWriter(0);
                        new ClassReader(data).accept(new ClassRemapper(writer, remapper), 0);
                        data = writer.toByteArray();
                        name = remapper.map(name.substring(0, name.length() - 6)) + ".class";
                    }
                    File f = new File(out, name);
                    f.getParentFile().mkdirs();
                    Files.write(f.toPath(), data);
                }
            }
        }
    }
}
