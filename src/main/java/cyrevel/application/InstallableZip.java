/*
 * Packs a directory's contents into a ZIP written beside it as <dir>.zip, recursing into
 * subdirectories. create first deletes any old ZIP and reads an optional exclusions file from the
 * directory. It then walks the tree through addFilesToZip, which lists each directory's
 * non-hidden, non-excluded children and adds an entry named by the path relative to the root. For
 * each child it either copies the file's bytes or recurses into it. On an IOException the partial
 * ZIP is deleted and the exception rethrown.
 */
package cyrevel.application;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class InstallableZip {
    private static final String STANDARD_ZIP_PATH_SEPARATOR = "/";
    /**
     * Begins with the platform separator, so it can be appended directly to a directory's absolute
     * path.
     */
    private static final String EXCLUSIONS_FILE = File.separator + "remote-operation-client.ignore";

    public static String create(File directoryToZip) throws IOException {
        if(!directoryToZip.isDirectory()) {
            throw new IllegalArgumentException(directoryToZip + " is not a directory");
        }

        String zipFilePath = getZipFilePath(directoryToZip);

        // An existing ZIP is removed first, and an IOException is thrown if it cannot be deleted.
        // The ZIP sits outside the directory, so it is never listed among the files being zipped.
        deleteZipFileIfExists(zipFilePath);
        // Skips the directory path and the following separator
        int rootDirIndex = directoryToZip.getAbsolutePath().length() + 1;

        try(FileOutputStream fileOutputStream = new FileOutputStream(zipFilePath)){
            try(ZipOutputStream zipOutputStream = new ZipOutputStream(fileOutputStream)){
                addFilesToZip(directoryToZip, rootDirIndex, getFilesToExclude(directoryToZip), zipOutputStream);
                return zipFilePath;
            }
        } catch (IOException e){
            deleteZipFileIfExists(zipFilePath);
            throw e;
        }
    }

    public static String getZipFilePath(File directoryToZip) {
        return directoryToZip.getAbsolutePath() + ".zip";
    }

    private static void deleteZipFileIfExists(String zipFilePath) throws IOException {
        File file = new File(zipFilePath);
        if(file.exists()) {
            if(!file.delete()) {
                throw new IOException("Unable to delete existing ZIP file: " + zipFilePath);
            }
        }
    }

    // Each line of the exclusions file is a path appended to the directory path
    private static List<File> getFilesToExclude(File directoryToZip) throws IOException {
        File appExclusionsFile = new File(directoryToZip.getAbsolutePath() + EXCLUSIONS_FILE);
        List<File> filesToExclude = new ArrayList<>();
        // When there is no exclusions file, nothing is excluded. When there is one, the file
        // itself is always excluded. Each line is appended verbatim, so "/build" under /apps/demo
        // gives /apps/demo/build, while a line without a leading separator is joined straight onto
        // the directory name.
        if(appExclusionsFile.exists()) {
            filesToExclude.add(appExclusionsFile);
            try (Stream<String> lines = Files.lines(Paths.get(appExclusionsFile.toURI()))) {
                filesToExclude.addAll(lines
                        .map(filePath -> new File(directoryToZip.getAbsolutePath() + filePath))
                        .collect(Collectors.toList()));
            }
        }
        return filesToExclude;
    }

    private static void addFilesToZip(File directory, int rootDirIndex,
                                      List<File> filesToExclude, ZipOutputStream zipOutputStream) throws IOException {
        // An excluded directory is never listed, so it is never recursed into, and everything
        // beneath it is skipped too.
        for (File file : getFilesToZip(directory, filesToExclude)) {
            // Directories also get an entry, with a trailing slash from createZipEntry. Only file
            // entries are closed explicitly here; the next putNextEntry closes any entry still
            // open.
            zipOutputStream.putNextEntry(createZipEntry(file, rootDirIndex));
            if (file.isFile()) {
                writeFileToZip(zipOutputStream, file);
                zipOutputStream.closeEntry();
            } else {
                addFilesToZip(file, rootDirIndex, filesToExclude, zipOutputStream);
            }
        }
    }

    private static ZipEntry createZipEntry(File file, int rootDirIndex) {
        // Example: root /a/app gives rootDirIndex 7, so /a/app/lib/x.jar becomes lib/x.jar.
        // Backslashes are turned into slashes so that Windows paths yield standard ZIP entry
        // names.
        String relativeToRootPath = file.getAbsolutePath().substring(rootDirIndex);
        String entryName = relativeToRootPath.replace("\\", STANDARD_ZIP_PATH_SEPARATOR);
        if (file.isDirectory()) {
            entryName += STANDARD_ZIP_PATH_SEPARATOR;
        }
        return new ZipEntry(entryName);
    }

    private static List<File> getFilesToZip(File directory, List<File> filesToExclude) throws IOException {
        try (Stream<Path> files = Files.list(Paths.get(directory.getAbsolutePath()))) {
            // Exclusion compares File objects by pathname, so an exclusion line must resolve to
            // exactly the same absolute path as the listed file.
            return files.map(Path::toFile)
                    .filter(file -> !file.isHidden() && !filesToExclude.contains(file))
                    .collect(Collectors.toList());
        }
    }

    private static void writeFileToZip(ZipOutputStream zipOutputStream, File file) throws IOException {
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            // Copies in 1024-byte chunks until read signals end of file with -1.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = fileInputStream.read(buffer)) > 0) {
                zipOutputStream.write(buffer, 0, length);
            }
        }
    }

}
