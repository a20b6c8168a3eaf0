/*
 * Packs files and directory trees into a zip file, and unpacks archives into a directory, either
 * directly or through a temporary directory from which only new or changed files are copied. Each
 * zipFiles overload opens one output stream and passes each top-level item to zipFile, which
 * recurses into directories and writes one entry per regular file; any failure is logged and
 * returned as false. UnZipFolder extracts entries but skips any whose path leaves the output
 * directory. UnZipFolderWithMD5 runs UnZipFolder on the temporary directory, then copyOverDir
 * compares MD5 digests file by file. The unzip methods are static synchronized, so they share the
 * class lock.
 */
package com.velririx.android.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 *  <p>类名： ZipUtil.java </p>
 *
 * <p>功能描述: 对压缩/解压缩操作的封装</p>
 *
 */
public class ZipUtil {

    private final static String LOG_TAG = ZipUtil.class.getName();

    /**
     * <p>方法名称: zipFiles</p>
     * <p>功能说明：对传入的文件和文件夹进行压缩</p>
     * @param resFileList 要压缩的文件或文件夹集合
     * @param zipFile 压缩完成后生成的zip文件
     * @return 是否压缩成功
     */
    public static boolean zipFiles(Collection<File> resFileList, File zipFile){
        ZipOutputStream zipout = null;
        try {
            zipout = new ZipOutputStream(new BufferedOutputStream(
                            new FileOutputStream(zipFile), BUFF_SIZE));
            for (File resFile : resFileList) {
                zipFile(resFile, zipout, "");
            }
        } catch (FileNotFoundException e) {
            Log.e(LOG_TAG, "压缩文件时为找到文件..", e);
            return false;
        } catch(Exception e){
            Log.e(LOG_TAG, "压缩文件时异常..", e);
            return false;
        } finally {
            // Closing writes the zip central directory, so the archive is complete only after this
            // runs, on the success path as well as the failure path.
            if (zipout != null) {
                try {
                    zipout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * <p>方法名称: zipFiles</p>
     * <p>功能说明：对传入的文件和文件夹进行压缩</p>
     * @param resFileList 要压缩的文件或文件夹集合
     * @param zipFile 压缩完成后生成的zip文件
     * @param comment 压缩文件的注释
     * @return 是否压缩成功
     * @exception FileNotFoundException 文件未找到异常
     * @exception IOException 输入/输出异常
     */
    public static boolean zipFiles(Collection<File> resFileList, File zipFile,
            String comment) throws IOException {
        ZipOutputStream zipout = null;
        try {
            zipout = new ZipOutputStream(new BufferedOutputStream(
                            new FileOutputStream(zipFile), BUFF_SIZE));
            for (File resFile : resFileList) {
                zipFile(resFile, zipout, "");
            }
            // The comment is set after all entries; ZipOutputStream writes it out when the stream
            // is closed in finally.
            zipout.setComment(comment);
        } catch (FileNotFoundException e) {
            Log.e(LOG_TAG, "压缩文件时为找到文件..", e);
            return false;
        } catch(Exception e){
            Log.e(LOG_TAG, "压缩文件时异常..", e);
            return false;
        } finally {
            if (zipout != null) {
                try {
                    zipout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * <p>方法名称: zipFile</p>
     * <p>功能说明：对一个文件或者文件夹进行压缩</p>
     * @param resFile 要压缩的文件或文件夹
     * @param zipout 压缩文件
     * @param rootpath 压缩路径
     * @exception FileNotFoundException 文件未找到异常
     * @exception IOException 输入/输出异常
     */
    private static void zipFile(File resFile, ZipOutputStream zipout, String rootpath)
            throws FileNotFoundException, IOException {
        // Appends the name to the parent path, adding a separator only when a parent exists: ""
        // plus "docs" gives "docs", and "docs" plus "a.txt" gives "docs/a.txt" where the separator
        // is "/".
        rootpath = rootpath
                + (rootpath.trim().length() == 0 ? ""
                        : File.separator)
                + resFile.getName();
        // Directories get no entry of their own, so an empty directory leaves nothing in the
        // archive.
        if (resFile.isDirectory()) {
            File[] fileList = resFile.listFiles();
            // If listFiles returns null, for example for an unreadable directory, this loop throws
            // and the public caller returns false.
            for (File file : fileList) {
                zipFile(file, zipout, rootpath);
            }
        } else {
            byte buffer[] = new byte[BUFF_SIZE];
            BufferedInputStream bin = new BufferedInputStream(
                    new FileInputStream(resFile), BUFF_SIZE);
            try {
                zipout.putNextEntry(new ZipEntry(rootpath));
                int realLength;
                while ((realLength = bin.read(buffer)) != -1) {
                    zipout.write(buffer, 0, realLength);
                }
            } finally {
                // The input file is closed even when writing fails; the entry is closed only after
                // a full copy.
                bin.close();
            }
            zipout.flush();
            zipout.closeEntry();
        }
    }

    /**
     * One MiB, used as the stream buffer size and as the copy buffer, so each regular file zipped
     * allocates one array of this size.
     */
    private static final int BUFF_SIZE = 1024 * 1024; // 1M Byte

    /**
     * 先解压到临时目录，再以MD5比较拷贝到目标目录
     * @param zipPathString 压缩文件路径
     * @param targetPath 目标目录
     * @param tmpPath 临时目录
     * @exception Exception 解压异常
     */
    public static synchronized void UnZipFolderWithMD5(String zipPathString,
            String targetPath, String tmpPath) throws Exception {
        // 先解压到tmp目录下
        UnZipFolder(zipPathString, tmpPath);
        // Unzip errors propagate before this point, so a bad archive leaves the target directory
        // untouched.
        File targetDir = new File(targetPath);
        // 判断文件夹是否存在
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }
        File tmpDir = new File(tmpPath);
        copyOverDir(tmpDir, targetDir);
    }

    /**
     * 解压zip文件到指定目录
     * @param zipPathString 压缩文件路径
     * @param outPathString 解压目录
     * @exception Exception 解压异常
     */
    public static synchronized void UnZipFolder(String zipPathString,
            String outPathString) throws Exception {
        ZipInputStream inZip = null;
        FileOutputStream out = null;
        try {
            inZip = new ZipInputStream(new FileInputStream(zipPathString));
            ZipEntry zipEntry = null;
            File dir = new File(outPathString);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // 解压目录的规范路径，防止条目解压到目录之外
            String outCanonicalPath = dir.getCanonicalPath() + File.separator;
            String szName = "";
            while (true) {
                zipEntry = inZip.getNextEntry();
                if (zipEntry == null) {
                    break;
                }
                szName = zipEntry.getName();
                if (zipEntry.isDirectory()) {// 获取部件的文件夹名
                    // Directory entry names end with "/", which is removed here: "a/b/" becomes
                    // "a/b".
                    szName = szName.substring(0, szName.length() - 1);
                    File folder = new File(outPathString, szName);
                    // An entry whose canonical path falls outside the output directory, such as
                    // "../x", is skipped silently and does not stop extraction.
                    if (!folder.getCanonicalPath().startsWith(outCanonicalPath)) {
                        continue;
                    }
                    folder.mkdirs();
                } else {
                    File file = new File(outPathString, szName);
                    if (!file.getCanonicalPath().startsWith(outCanonicalPath)) {
                        continue;
                    }
                    // Parent folders are created here because a file entry can come without, or
                    // before, its directory entry.
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    file.createNewFile();
                    // 获取文件的输出流
                    out = new FileOutputStream(file);
                    int len;
                    byte[] buffer = new byte[1024];
                    // 读取（字节）字节到缓冲区
                    while ((len = inZip.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        out.flush();
                    }
                    out.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The exception is rethrown after printing, so callers see the original error; finally
            // still closes both streams.
            throw e;
        } finally {
            if(inZip != null){
                inZip.close();
            }
            if(out != null){
                out.close();
            }
        }
    }

    /**
     * 递归拷贝文件夹，以MD5作为比较
     * @param fileInTmp 源文件夹
     * @param targetDir 目标文件夹
     */
    private static void copyOverDir(File fileInTmp, File targetDir) {
        File[] listFiles = fileInTmp.listFiles();
        if(listFiles == null) {
            return;
        }
        for (File fileTemp : listFiles) {
            if (fileTemp.isDirectory()) {
                File dir = new File(targetDir, fileTemp.getName());
                // 创建文件夹
                dir.mkdir();
                copyOverDir(fileTemp, dir);
            } else {
                // Removing the source directory's path leaves "/name" for a direct child, and
                // File(targetDir, "/name") resolves to targetDir/name. Recursion passes each
                // subdirectory as the new source, so the remaining path is always a single name.
                String restPath = fileTemp.getAbsolutePath().replace(
                        fileInTmp.getAbsolutePath(), "");
                File destFile = new File(targetDir, restPath);
                // A file is copied only if it is missing in the target or its MD5 differs,
                // compared as case-insensitive strings; target files with no source counterpart
                // are kept.
                if (!destFile.exists() || !MD5Util.getFileMD5String(destFile)
                        .equalsIgnoreCase(MD5Util.getFileMD5String(fileTemp))) {
                    FileUtil.copyFile(fileTemp.getAbsolutePath(), destFile
                            .getAbsolutePath());
                }
            }
        }
    }

    /**
     * Checks only the name and whether the file exists: true when the path is non-empty, its last
     * extension is ".zip" in any case (for example "b.Zip"), and the file exists; the contents are
     * not read.
     */
    public static boolean isZipFile(String filePath) {
        boolean bReturn = false;
        if (!StringUtil.isEmpty(filePath)) {
            filePath = StringUtil.toString(filePath);
            int nIndex = filePath.lastIndexOf(".");
            if (nIndex >= 0) {
                String sUpperCase = StringUtil.toUpperCase(filePath.substring(
                        nIndex, filePath.length()));
                if (new File(filePath).exists() && sUpperCase.equals(".ZIP")) {
                    bReturn = true;
                }
            }
        }
        return bReturn;
    }
}
