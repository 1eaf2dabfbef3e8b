/*
 * Pairs command-line arguments into input and output file mappings, then runs all of them through
 * one processor built from the default jetifier configuration.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

/** Rewrites android.support.* to androidx.* in the aars given as pairs: in.aar out.aar ... */
public class Jetify {
    @SuppressWarnings("deprecation")
    public static void main(String[] args) {
        Set<FileMapping> mappings = new LinkedHashSet<>();
        // Steps two arguments at a time, so an odd trailing argument is ignored; for example,
        // three arguments yield one mapping from args[0] to args[1].
        for (int i = 0; i + 1 < args.length; i += 2) {
            mappings.add(new FileMapping(new File(args[i]), new File(args[i + 1])));
        }
        Processor processor = Processor.Companion.createProcessor3(
                ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, true, null);
        // All collected mappings are transformed in one call.
        processor.transform2(mappings, true, false);
    }
}
