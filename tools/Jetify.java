/*
 * Walks each folder argument and rewrites every .class file in place. Each file is read, passed
 * through an ASM ClassRemapper whose mapper swaps the first matching prefix from MAP, and written
 * back. Arguments that are not folders are skipped.
 */
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

/**
 * Rewrites the old Android support library's names in the .class files under the given folders to
 * their AndroidX names, as Gradle's jetifier does (the served SmartRefreshLayout 2.x is built on the
 * support library). Run by tools/android-resources.sh.
 */
public class Jetify {
    /**
     * Order matters, because map() takes the first prefix that matches. The ViewPager entry must
     * come before the broader android/support/v4/view/ prefix:
     * android/support/v4/view/ViewPager$OnPageChangeListener becomes
     * androidx/viewpager/widget/ViewPager$OnPageChangeListener, while
     * android/support/v4/view/ViewCompat becomes androidx/core/view/ViewCompat.
     */
    static final String[][] MAP = {
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
        {"android/support/v4/view/", "androidx/core/view/"},
        {"android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"},
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
        {"android/support/v4/content/", "androidx/core/content/"},
        {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
        {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
        {"android/support/v4/app/", "androidx/fragment/app/"},
    };

    public static void main(String[] args) throws Exception {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                // The rest of the name is kept after the prefix, so nested classes follow their
                // outer class.
                for (String[] m : MAP) if (name.startsWith(m[0])) return m[1] + name.substring(m[0].length());
                return name;
            }
        };
        for (String dir : args) {
            if (!Files.isDirectory(Paths.get(dir))) continue;
            try (Stream<Path> files = Files.walk(Paths.get(dir))) {
                for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                    // With flags 0 the writer computes no frames or stack sizes, so it needs no
                    // class hierarchy lookup.
                    ClassWriter cw = new ClassWriter(0);
                    new ClassReader(Files.readAllBytes(p)).accept(new ClassRemapper(cw, remapper), 0);
                    // Rerunning is harmless, since mapped names no longer start with
                    // android/support/.
                    Files.write(p, cw.toByteArray());
                }
            }
        }
    }
}
