package app.core;

import java.io.File;
import java.io.IOException;

public interface FileSource {

     void prepare() throws IOException;

     File[] listFiles();

     int execute(Object... args);

    /**
     * A class that holds information about a File.
     *
     */
     final class FileInfo {
         public String name;
         public File file;
         /**
          * Boxed, so complete may be null as well as true or false.
          */
         public Boolean complete;
         public long timestamp;
    }

}
