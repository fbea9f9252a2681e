/*
 * Helpers for copying asset and disk files, creating and deleting files and directory trees, and
 * reading or writing whole files. Most methods catch and print exceptions, reporting failure only
 * through a false or empty result or not at all. deleteFile, copyAssetsData and
 * deleteFileDirectory delete through deleteFileSafely, which renames the target to a sibling named
 * by the current milliseconds and then deletes that name. writeFromBuffer chains creatDirs,
 * deleteFile and creatFile before writing, and the whole-file readers size their buffer from the
 * stream's available() count.
 */
package com.app.base.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * 文件操作类
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class FileHelper {

    /**
     * 拷贝Assets下的资源文件到指定目录,assetName 为"news/json/xxxxx.json"
     *
     * @param context
     * @param assetName 带路径的文件名
     * @param desc      绝对路径的文件名
     */
    public static void copyAssetsData(Context context, String assetName,
                                      String desc) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // Parent directories are made first so the output stream can open; a bare name with no
            // parent makes new File(null) throw, which the generic catch absorbs, so nothing is
            // copied.
            FileHelper.creatDirs(new File(desc).getParent());
            File f = new File(desc);
            inputStream = context.getAssets().open(assetName);
            // An existing destination is removed through the rename-then-delete path before being
            // rewritten.
            if (f.exists())
                FileHelper.deleteFileSafely(f);
            byte[] buff = new byte[1024];
            int n;
            outputStream = new FileOutputStream(f);
            // Bytes stream through a 1 KB buffer until end of stream; an exception midway leaves a
            // partial file.
            while ((n = inputStream.read(buff)) > 0) {
                outputStream.write(buff, 0, n);
            }
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * 拷贝整个文件夹下的文件
     *
     * @param fromPath
     * @param toPath
     */
    public static void copyDir(String fromPath, String toPath, FileFilter fil) {
        if (TextUtils.isEmpty(fromPath) || TextUtils.isEmpty(toPath))
            return;
        File fromFile = new File(fromPath);
        if (!fromFile.exists() || !fromFile.isDirectory())
            return;
        File toFile = new File(toPath);
        // The destination tree is wiped first, so files there that are not in the source are lost,
        // and each recursive call wipes its own subdirectory.
        deleteFileDirectory(toFile);
        toFile.mkdirs();
        File[] files;
        // The same filter is applied at every level, so a filter that rejects directories also
        // stops the recursion.
        if (fil == null)
            files = fromFile.listFiles();
        else
            files = fromFile.listFiles(fil);
        if (files.length > 0) {
            for (File f1 : files) {
                // Files keep their names in the destination; directories recurse with the matching
                // child path.
                if (f1.isFile())
                    copyFile(f1.getAbsolutePath(), toPath, f1.getName());
                else if (f1.isDirectory())
                    copyDir(f1.getAbsolutePath(), toPath + File.separator + f1.getName(), fil);
            }
        }
    }

    /**
     * 拷贝一个文件，srcFileName为源文件名(绝对路径),desFileName为目标文件名
     *
     * @param srcFileName
     * @param desDirName
     * @param desFileName
     * @return
     */
    public static boolean copyFile(String srcFileName, String desDirName,
                                   String desFileName) {
        // Returns true only when the copy loop reached end of stream; an empty path argument, a
        // missing or non-file source, or an I/O error gives false.
        boolean bool = false;
        if (TextUtils.isEmpty(srcFileName) || TextUtils.isEmpty(desDirName)) {
            return false;
        }
        File srcFile = new File(srcFileName);
        if (!srcFile.exists() || !srcFile.isFile()) {
            return false;
        }

        // An empty target name falls back to the source file's own name.
        if (TextUtils.isEmpty(desFileName) == true) {
            desFileName = srcFile.getName();
        }

        File dir = new File(desDirName);
        if (!dir.exists() && !dir.isDirectory()) {// 判断文件目录是否存在
            dir.mkdirs();
        }
        File desFile = new File(desDirName, desFileName);
        // An existing target file is deleted directly here, not through deleteFileSafely.
        if (desFile.exists() && desFile.isFile())
            desFile.delete();

        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(srcFile);
            out = new FileOutputStream(desFile);

            byte[] buffer = new byte[1024];

            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Set before closing, so a failure while closing is printed but still reports success.
            bool = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            bool = false;
        } catch (IOException e) {
            e.printStackTrace();
            bool = false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex) {
                }
            }
        }
        return bool;
    }

    /**
     * copy assets 的文件到系统文件夹
     *
     * @param target
     */
    public static void copyFromAssets(AssetManager am, String source,
                                      String target, boolean overwrite) {
        File file = new File(target);
        // The condition reduces to overwrite or target missing: with overwrite false and an
        // existing target, nothing is copied.
        if (!(overwrite || (!overwrite && !file.exists()))) {
            return;
        }
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            is = am.open(source);
            // The target's parent directory is not created here; if it is missing the open fails
            // and the exception is only printed.
            fos = new FileOutputStream(target);
            byte[] buf = new byte[1024];
            int length;
            while ((length = is.read(buf, 0, buf.length)) >= 0) {
                fos.write(buf, 0, length);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * 根据路径生成文件夹
     *
     * @param destDirPath 文件夹路径
     * @return
     */
    public static File creatDirs(String destDirPath) {
        // Returns the File whether or not mkdirs succeeded; when the path is an existing file
        // mkdirs fails, so callers get a non-directory.
        File destDir = new File(destDirPath);
        try {
            if (!destDir.exists() || destDir.isFile()) {
                destDir.mkdirs();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return destDir;
    }

    /**
     * 根据路径生成文件
     *
     * @param filepath 文件路径
     * @return
     */
    public static File creatFile(String filepath) {
        // Any existing file is deleted directly and an empty one created; if creation fails, for
        // example with a missing parent, the error is printed and the File is still returned.
        File file = new File(filepath);
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return file;
    }

    public static String createTmpDir(Context context, String dirName) {
        // Model dir.
        String resDir = Environment.getExternalStorageDirectory()
                .toString() + "/" + dirName;
        // If the directory under the external storage root cannot be made, the app's external
        // files directory of the same name is tried, and failure there throws a RuntimeException
        // naming that path.
        if (!makeDir(resDir)) {
            resDir = context.getExternalFilesDir(dirName).getAbsolutePath();
            if (!makeDir(resDir)) {
                throw new RuntimeException(
                        "create model resources dir failed :" + resDir);
            }
        }
        return resDir;
    }

    /**
     * 删除文件
     *
     * @param filePath 文件绝对路径
     */
    public static boolean deleteFile(String filePath) {
        // Returns false without trying when the path does not exist.
        boolean bool = false;

        File file = new File(filePath);
        if (file.exists()) {
            bool = FileHelper.deleteFileSafely(file);
        }
        return bool;
    }

    /**
     * 删除目录（文件夹）以及目录下的文件
     *
     * @param dirFile
     */
    public static void deleteFileDirectory(File dirFile) {
        if (dirFile == null) {
            return;
        }
        if (dirFile.isFile()) {
            FileHelper.deleteFileSafely(dirFile);
            return;
        }
        File[] files = dirFile.listFiles();
        // An unreadable or empty directory gives a null or empty listing and is deleted directly.
        if (files == null || files.length == 0) {
            FileHelper.deleteFileSafely(dirFile);
            return;
        }
        // Children are removed depth-first before the directory itself, because deleting a
        // non-empty directory fails.
        for (int i = 0; i < files.length; i++) {
            File f = files[i];
            deleteFileDirectory(f);
        }
        deleteFileSafely(dirFile);

    }

    /**
     * 原子的删除文件或者文件夹，防止删除到一般的时候有的线程断电
     *
     * @param f
     */
    public static boolean deleteFileSafely(File f) {
        // The rename moves the entry off its old name before deletion, so dir/b.txt becomes
        // dir/<millis>; the rename result is ignored, so if it fails the delete targets a missing
        // name, returns false and the original stays. A directory is removed only when already
        // empty.
        boolean bRet = false;
        if (f != null) {
            String parentPath = f.getParent();
            String delName = parentPath + File.separator
                    + System.currentTimeMillis();
            File delFile = new File(delName);
            f.renameTo(delFile);
            bRet = delFile.delete();
        }
        return bRet;
    }

    /**
     * 判断是否有读的权限
     *
     * @param path
     * @return
     */
    public static boolean fileCanRead(String path) {
        File file = new File(path);
        return file.canRead();
    }

    /**
     * 判断文件path是否存在
     *
     * @param path 文件绝对路径
     * @return
     */
    public static boolean isFileExist(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * Returns true when the path already exists, whether it is a directory or a file.
     */
    public static boolean makeDir(String dir) {
        final File dirFile = new File(dir);
        if (!dirFile.exists()) {
            return dirFile.mkdirs();
        }
        return true;
    }

    /**
     * 读取assets下的json文件
     *
     * @param context
     * @param jsonfile
     * @return 返回json数据
     */
    public static String readAssetsData(Context context, String jsonfile) {
        InputStream inputStream = null;
        String result = null;
        try {
            inputStream = context.getAssets().open(jsonfile);
            // Buffer size comes from available(); the loop then reads until the buffer is full or
            // the stream ends.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            int nread = 0;
            while (nread < buffer.length) {
                int n = inputStream.read(buffer, nread, buffer.length - nread);
                if (n < 0) {
                    break;
                }
                nread += n;
            }
            //解决中文乱码问题
            result = new String(buffer, "utf-8");
        } catch (Exception ex) {
            // Any failure, including a missing asset, yields an empty string, so null is never
            // returned.
            result = "";
            ex.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Returns null for a null file and throws FileNotFoundException for a missing one; other
     * errors are printed, leaving the buffer null or partly filled.
     */
    private static byte[] readData(File file) throws FileNotFoundException {
        if (file == null) {
            return null;
        }
        if (!file.exists()) {
            throw new FileNotFoundException();
        }
        InputStream inputStream = null;
        byte[] buffer = null;
        try {
            inputStream = new FileInputStream(file);
            buffer = new byte[inputStream.available()];
            int nread = 0;
            while (nread < buffer.length) {
                int n = inputStream.read(buffer, nread, buffer.length - nread);
                if (n < 0) {
                    break;
                }
                nread += n;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return buffer;
    }

    /**
     * 读取指定路径文件内的内容
     *
     * @return 返回文件内容
     * @throws IOException
     */
    public static String readFiletoString(String filepath, String encodeType)
            throws IOException {
        // A missing path or a null read both surface as FileNotFoundException, while an
        // unsupported encoding returns an empty string.
        if (!isFileExist(filepath)) {
            throw new FileNotFoundException();
        }
        byte[] buffer = null;
        try {
            buffer = readData(new File(filepath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new FileNotFoundException();
        }
        String result = null;
        if (buffer == null) {
            throw new FileNotFoundException("数据为空");
        } else {
            try {
                result = new String(buffer, encodeType);
            } catch (UnsupportedEncodingException e) {
                result = "";
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 读取数据流
     *
     * @param inputStream
     * @return
     */
    public static String readStringFromBuffer(InputStream inputStream) {

        // Reads to end of stream without closing it, so the caller keeps ownership; any error
        // returns an empty string even if bytes were read.
        String result = "";
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = inputStream.read(buffer)) != -1) {
                bos.write(buffer, 0, n);
            }

            result = new String(bos.toByteArray(), "utf-8");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * 重命名文件，如果目标文件存在
     *
     * @param oldFilePath
     * @param newFilePath
     */
    public static void renameFile(String oldFilePath, String newFilePath) {
        // Does nothing when the source is missing; otherwise an existing target file is deleted
        // before renameTo, whose result is ignored, so a failed rename is silent.
        File fromFile = new File(oldFilePath);
        if (fromFile.exists()) {
            File oldFile = new File(newFilePath);
            if (oldFile.exists() && oldFile.isFile())
                oldFile.delete();
            fromFile.renameTo(oldFile);
        }
    }

    /**
     * 缓存数据到文件
     *
     * @param fielPath
     * @param buffer
     * @return
     */
    public static boolean writeFromBuffer(String fielPath, byte[] buffer) {
        boolean result = false;
        OutputStream outputStream = null;
        try {
            // A path without '/' makes lastIndexOf return -1, and substring then throws
            // StringIndexOutOfBoundsException, which is not an IOException and so leaves the
            // method.
            String tempDir = fielPath.substring(0, fielPath.lastIndexOf('/'));
            FileHelper.creatDirs(tempDir);
            FileHelper.deleteFile(fielPath);
            File destFile = FileHelper.creatFile(fielPath);
            outputStream = new FileOutputStream(destFile);
            outputStream.write(buffer);
            outputStream.flush();
            // True only after the whole buffer was written and flushed.
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return result;
    }
    

}
