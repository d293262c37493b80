/*
 * A File cache that starts a background cleanup on every set, not just every hundredth.
 */
package calvizo.core.cache;

import android.content.Context;

import java.io.File;
import java.util.concurrent.RejectedExecutionException;

public class MovieCache extends FileCache<File> {
    public MovieCache(Context context, OnObjectCacheListener<File> listener){
        super(context, listener);
    }
    public MovieCache(Context context){
        // The default listener Java-serializes the File object itself, not the file's bytes.
        super(context);
    }

    @Override
    protected void processCleanTask() {
        try {
            CleanTask cleanTask = new CleanTask(mCacheSize);
            cleanTask.execute(mCacheDir);
        } catch (RejectedExecutionException e) {
            // キューがあふれた場合
        }
    }
}
