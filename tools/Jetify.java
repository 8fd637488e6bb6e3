// Build step (tools/aapt.sh): rewrites an AAR built on the old support library (android.support.*)
// to AndroidX with Google's jetifier processor: java -cp "target/jetifier/*" tools/Jetify.java IN.aar OUT.aar
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.util.Collections;

public class Jetify {
    public static void main(String[] args) {
        // default config; not reversed, not the support library itself, fallback for unknown types,
        // no ambiguous packages, keep signatures, no data binding
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, false, null);
        processor.transform2(Collections.singleton(new FileMapping(new File(args[0]), new File(args[1]))), true, false);
    }
}
