/*
 * Host part, run by the build on the test class folder: Android's runtime lets reflection call a
 * public method that a non-public class declares, the JVM does not. WXEntryActivity calls the
 * WeChat SDK's API that way, so the named classes are marked public here, as Android treats them.
 * Arguments: the class folder, then the class names.
 */
package com.talvetro.mssdk.start;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ArtReflectionAccess {
    public static void main(String[] args) throws IOException {
        for (int i = 1; i < args.length; i++) {
            Path file = Paths.get(args[0], args[i].replace('.', '/') + ".class");
            ClassWriter writer = new ClassWriter(0);
            new ClassReader(Files.readAllBytes(file)).accept(new ClassVisitor(Opcodes.ASM9, writer) {
                @Override
                public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                    super.visit(version, access | Opcodes.ACC_PUBLIC, name, signature, superName, interfaces);
                }
            }, 0);
            Files.write(file, writer.toByteArray());
        }
    }
}
