/*
 * Runs Tesseract text recognition on an image in one of two ways: by launching the tesseract
 * executable as a child process that prints its result to stdout, or on Windows through tess4j
 * in-process. The BufferedImage entry point first redraws the image as 8-bit grayscale. On macOS
 * or Linux it then writes the image to a millisecond-named PNG in the temp directory, passes that
 * path to the process-based method and deletes the file afterwards. Both entry points print
 * exceptions and return null instead of throwing.
 */
package cn.evrorio.cv;

import com.testin.itestin.business.actions.utils.DirectoryService;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import net.sourceforge.tess4j.Tesseract;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class OCR {

    static Logger log = Logger.getLogger(OCR.class);

    /**
     * Builds the command "<tesseract> --tessdata-dir <tessdata> <image> stdout" and reads the
     * child's standard output as UTF-8 into one newline-joined string, which it returns trimmed.
     * Any exception while starting or reading gives null.
     */
    public static String ocr(String imgFilePath) {
        long t1 = System.currentTimeMillis();
        Process process = null;
        BufferedReader br = null;
        try {

            List<String> commands = new ArrayList<>();

            String tesseractPath = DirectoryService.getTesseractPath();
            String tessdata = DirectoryService.getTessdataPath();

            commands.add(tesseractPath);
            commands.add("--tessdata-dir");
            commands.add(tessdata);
            commands.add(imgFilePath); // 图片位置
            commands.add("stdout"); // 识别结果输出到标准输出


            ProcessBuilder pb = new ProcessBuilder(commands);

            process = pb.start();

            StringBuilder out = new StringBuilder();

            br = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));

            String line = null;
            String previous = null;
            // A line equal to the one just before it is skipped, so a run of identical lines
            // collapses to one; non-adjacent repeats are kept. For example, "a", "", "", "b"
            // becomes "a\n\nb\n", then "a\n\nb" after trim. The first line always passes because
            // previous starts as null.
            while ((line = br.readLine()) != null) {
                if (!line.equals(previous)) {
                    previous = line;
                    System.out.println(line);
                    out.append(line).append('\n');
                }
            }

            // Waiting for exit ensures the process has finished, but the exit status only decides
            // whether "Success!" is printed. The text read so far is returned either way.
            if (process.waitFor() == 0) {
                System.out.println("Success!");
            }

            return out.toString().trim();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on success and on failure alike, so the child process is always destroyed and
            // the reader closed before the elapsed time is printed to stderr.
            if (process != null) {
                process.destroy();
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    log.error(e.getMessage(), e);
                }
            }

            long t2 = System.currentTimeMillis();
            System.err.println("Call In Java Side, Time: " + (t2 - t1));
        }
    }


    /**
     * Converts the image to gray first. On macOS and Linux it writes a temporary PNG and uses the
     * command-line tool. On Windows it uses tess4j in-process. Any other OS, or any exception,
     * gives null.
     */
    public static String ocr(BufferedImage img) {

        try {
            // Gray conversion happens before the OS branch, so both the file-based path and the
            // tess4j path see the same grayscale pixels.
            img = converToBlackwhite(img);
            // The OS is chosen by a lowercase prefix of os.name, so "Mac OS X" matches "mac". An
            // OS that matches none of mac, linux or win falls to the null branch.
            if (System.getProperty("os.name").toLowerCase().startsWith("mac") || System.getProperty("os.name").toLowerCase().startsWith("linux")) {

                final File f = new File(DirectoryService.getTempDir() + File.separator
                        + System.currentTimeMillis() + ".png");

                // A failed mkdirs is only logged; the following ImageIO.write then fails and the
                // catch below turns that into null.
                if (!f.getParentFile().exists()) {
                    final boolean successu = f.getParentFile().mkdirs();
                    if (!successu) {
                        log.info("make dir failed: " + f.getParent());
                    }
                }
                ImageIO.write(img, "png", f);

                String text = OCR.ocr(f.getAbsolutePath());
                // Runs only after the OCR call has returned, whatever its result, and
                // deleteQuietly swallows any deletion failure.
                FileUtils.deleteQuietly(f);
                return text;

            } else if (System.getProperty("os.name").toLowerCase().startsWith("win")) {

                Tesseract ocr = new Tesseract();

                // The Windows path uses the same tessdata directory as the command-line path, so
                // both read the same language data.
                ocr.setDatapath(DirectoryService.getTessdataPath());

                return ocr.doOCR(img).trim();

            } else {

                return null;
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Draws the source onto a same-size TYPE_BYTE_GRAY image, and Java2D converts colour to gray
     * during drawImage. The output is grayscale, not thresholded to two levels. Null input gives
     * null.
     */
    public static BufferedImage converToBlackwhite(BufferedImage img) {
        if (img == null) {
            return null;
        }
        BufferedImage gray = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = gray.createGraphics();
        g.drawImage(img, 0, 0, null);
        g.dispose();

        return gray;
    }


    /**
     * Reads an image file and prints its OCR text to stdout; read errors are printed, not thrown.
     */
    public static void test(String fileName) {
        try {

            BufferedImage img = ImageIO.read(new File(fileName));

            System.out.println(ocr(img));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
