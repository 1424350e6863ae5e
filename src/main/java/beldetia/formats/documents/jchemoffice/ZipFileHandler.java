package beldetia.formats.documents.jchemoffice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/*
 * Introduction:
 * That is a utility class to handle zip file.
 * */
class ZipFileHandler {

    /*
     * Purpose: Replace entries (e.g. media objects) of the zip file at the given path.
     * use normal Fileoutputstream.
     * input param: path of the zip file, newEntryList maps entry names to their new content.
     * */
    public static void ReplaceZipContent(String path, Hashtable<String, Object> newEntryList) throws IOException {
        if (newEntryList.isEmpty())
            return;

        File file = new File(path);
        // The original is renamed to path_temp and read from there while the new zip is written at
        // path; where the rename fails, the original is left as it is.
        String tempPath = path + "_temp";
        File tempFile = new File(tempPath);

        if (!file.renameTo(tempFile))
            throw new IOException("Can not rename " + path + " to " + tempPath + "!");

        FileOutputStream fos = new FileOutputStream(path);

        try (ZipFile zipFile = new ZipFile(tempPath); ZipOutputStream zos = new ZipOutputStream(fos)) {

            Enumeration<? extends ZipEntry> e = zipFile.entries();

            while (e.hasMoreElements()) {
                ZipEntry entryIn = e.nextElement();

                // Only names found in newEntryList are replaced; keys matching no entry are never
                // added.
                if (!newEntryList.containsKey(entryIn.getName())) {//return entries except the olds one
                    // Reusing entryIn keeps its stored size and CRC, which the copied bytes match.
                    zos.putNextEntry(entryIn);
                    // Transfer bytes from the ZIP file to the output file
                    InputStream is = zipFile.getInputStream(entryIn);
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = is.read(buf)) > 0) {
                        zos.write(buf, 0, len);
                    }
                } else {
                    zos.putNextEntry(new ZipEntry(entryIn.getName()));
                    // Replacement values have to be byte arrays; any other type throws
                    // ClassCastException.
                    byte[] image = (byte[]) newEntryList.get(entryIn.getName());
                    zos.write(image, 0, image.length);
                }
                zos.closeEntry();
            }

        } catch (Exception e) {
            // The original is put back over the unfinished zip.
            fos.close();
            Files.move(tempFile.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            throw e;
        } finally {
            try {
                tempFile.delete();
            } catch (Exception e) {
            }

            fos.flush();
            fos.close();
        }

    }


    public static void ReplaceZipContentStream(InputStream inputStream, OutputStream outputStream, Hashtable<String, Object> newEntryList) throws IOException {
    }

}
