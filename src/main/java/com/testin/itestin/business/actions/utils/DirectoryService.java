/*
 * Works out, once per class load, where the application and its bundled tools live, and exposes
 * the resulting paths as static getters. The static block runs doPrepare, which finds the
 * application root, derives the tools, record and ffmpeg folders and picks adb, aapt and zipalign
 * by operating system. init must then be called with a data directory before the script, temp,
 * log, user and report getters return anything but null. The OpenCV, tesseract and ffmpeg getters
 * build their paths lazily on first call, check the file and cache the answer in static fields
 * shared by all callers.
 */
package com.testin.itestin.business.actions.utils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class DirectoryService {

    static Logger log = Logger.getLogger(DirectoryService.class);
    private static String applicationPath;
    private static String toolsDir;
    private static String allDataDir;
    private static String recordDir;
    private static String scriptDir;
    private static String tempDir;
    private static String logDir;
    private static String userDir;
    private static String adbPath;
    private static String aaptPath;
    private static String uiautomatorPath;
    private static String fontPath;
    private static String proxyPath;
    private static String zipalign;
    private static String OSName;
    /**
     * null means not yet looked up. An empty string means the executable was not found; it is
     * cached so the check is not repeated.
     */
    private static String cv3Path = null;
    private static String tesseractPath = null;
    private static String reportDir;
    private static String ffmpegDir;
    private static String ffmpegPath;

    static {
        doPrepare();
    }

    /**
     * mkdir creates only the last level of each path, so dataDir itself must already exist for the
     * five folders to appear. Existing folders are left alone.
     */
    public static void init(String dataDir){
        allDataDir=dataDir;

        scriptDir =allDataDir+ File.separator+"script";
        tempDir=allDataDir+ File.separator+"temp";
        logDir=allDataDir+ File.separator+"logs";
        userDir=allDataDir+File.separator+"user";
        reportDir=allDataDir+ File.separator+"report";
        File f=new File(scriptDir);
        f.mkdir();
        f=new File(tempDir);
        f.mkdir();
        f=new File(logDir);
        f.mkdir();
        f=new File(userDir);
        f.mkdir();
        f=new File(reportDir);
        f.mkdir();
    }

    private static void doPrepare() {
        applicationPath = DirectoryService.findApplicationPath();
        toolsDir = applicationPath+ File.separator+"tools";
        recordDir = toolsDir + File.separator + "record";
        ffmpegDir = toolsDir + File.separator + "ffmpeg";
        // The OS name chooses the build-tools subfolder: on Mac, for example, adb resolves to
        // tools/build-tools/mac/adb under the application path.
        OSName =System.getProperty("os.name");
        StringBuilder buildToolsPathBuilder=new StringBuilder(toolsDir+File.separator+"build-tools");
        // No branch sets them on Linux or on any unrecognized system, so adbPath, aaptPath and
        // zipalign stay null there.
        if (OSName.startsWith("Mac")) {
            //presume that it is Mac OS
            buildToolsPathBuilder.append(File.separator);
            buildToolsPathBuilder.append("mac");
            buildToolsPathBuilder.append(File.separator);
            String basePath_ = buildToolsPathBuilder.toString();
            adbPath=basePath_+"adb";
            aaptPath=basePath_+"aapt";
            zipalign = StepUtils.embracePathWithQuotationMarksIfNeeded(basePath_+"zipalign");
        } else if (OSName.startsWith("Linux")) {
            //presume that it is Linux
        } else if (OSName.startsWith("Windows")) {
            //presume that it is Windows
            buildToolsPathBuilder.append(File.separator);
            buildToolsPathBuilder.append("windows");
            buildToolsPathBuilder.append(File.separator);
            String basePath_ = buildToolsPathBuilder.toString();
            adbPath=basePath_+"adb.exe";
            aaptPath=basePath_+"aapt.exe";
            zipalign = StepUtils.embracePathWithQuotationMarksIfNeeded(basePath_+"zipalign.exe");
        }

        uiautomatorPath =toolsDir+ File.separator+"uitest.jar";
        fontPath=applicationPath+File.separator+"font";

        proxyPath=applicationPath+ File.separator+"configuration"+File.separator+"proxy.ini";

        File f=new File(toolsDir);
        // Like init, these mkdir calls create only the final folder and do nothing when it already
        // exists.
        f.mkdir();
        f=new File(recordDir);
        f.mkdir();
    }

    private static String findApplicationPath() {
        // The working directory is accepted at once when it holds a tools folder.
        String appPath = System.getProperty("user.dir");
        if(new File(appPath+File.separator+"tools").exists()){
            return appPath;
        }

        ClassLoader classLoader = DirectoryService.class.getClassLoader();
        // Otherwise the classpath root reported by the class loader is used, decoded from URL form
        // so that, e.g., %20 becomes a space.
        URL url = classLoader.getResource("");
        if (url != null) {
            File currentDirectory = new File(url.getFile());
            String jarpath = currentDirectory.getAbsolutePath();
            try {
                appPath = URLDecoder.decode(jarpath, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                log.error("Unable to decode url. "+e.getMessage(),e);
            }
        }

        File currentDirectory = new File(appPath);
        if(currentDirectory.isDirectory() && isDirectoryContainsOpenCVFolder(currentDirectory)){
            return currentDirectory.getAbsolutePath();
        }

        // Climbs from that folder through its parents until one has tools/opencv. If none does,
        // the decoded classpath root is returned, or the working directory when no root was found.
        while(currentDirectory.getParentFile()!=null && currentDirectory.getParentFile().isDirectory()){
            currentDirectory = currentDirectory.getParentFile();
            if(isDirectoryContainsOpenCVFolder(currentDirectory)){
                return currentDirectory.getAbsolutePath();
            }
        }
        return appPath;
    }

    private static boolean isDirectoryContainsOpenCVFolder(File currentDirectory) {
        if(currentDirectory.isDirectory()){
            File [] fileList = currentDirectory.listFiles();
            if(fileList != null){
                for(File file : fileList){
                    // Both names compare case-insensitively, and the opencv entry may be a file or
                    // a folder.
                    if(file.isDirectory() && file.getName().toLowerCase().equals("tools")){
                        File [] toolsFiles = file.listFiles();
                        if(toolsFiles!=null){
                            for(File toolFile : toolsFiles){
                                if(toolFile.getName().toLowerCase().equals("opencv")){
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    public static String getApplicationPath() {
        return applicationPath;
    }

    public static String getUiAutomatorPath(){
        return uiautomatorPath;
    }

    public static String getToolsDir() {
        return toolsDir;
    }

    public static String getScriptDir() {
        return scriptDir;
    }

    public static String getTempDir() {
        return tempDir;
    }

    public static String getLogDir() {
        return logDir;
    }
    public static String getUserDir() {
        return userDir;
    }

    public static String getAdbPath(){
        return adbPath;
    }
    
    public static String getAaptPath(){
        return aaptPath;
    }

    public static String getRecordDir(){
    	return recordDir;
    }

    public static String getFontPath(){
        return fontPath;
    }

    public static void setFontPath(String fontPath) {
        DirectoryService.fontPath = fontPath;
    }

    public static String getProxyPath() {
        return proxyPath;
    }

    public static String getZipalignPath(){
        return zipalign;
    }

    public static String getCV30Path(){
        if(cv3Path!=null){
            return cv3Path;
        }
        // Example: on 64-bit Linux the path is tools/OpenCV/3_0/linux/64/cv under the application
        // path.
        StringBuilder cv30path = new StringBuilder(toolsDir + File.separator + "OpenCV" + File.separator + "3_0"+File.separator);
        if (OSName.startsWith("Mac")) {
            cv30path.append("mac");
            cv30path.append(File.separator);
            cv30path.append("cv");
        } else if (OSName.startsWith("Linux")) {
            cv30path.append("linux");
            cv30path.append(File.separator);
            if(isSystem64Bit()){
                cv30path.append("64");
            }else{
                cv30path.append("32");
            }
            cv30path.append(File.separator);
            cv30path.append("cv");
        } else if (OSName.startsWith("Windows")) {
            cv30path.append("windows");
            cv30path.append(File.separator);
            cv30path.append("cv.exe");
        }
        File cv = new File(cv30path.toString());
        if(!cv.exists()){
            log.info("CV3.0 executable is not avaiable.");
            cv3Path = "";
            // Version's CV3 status records whether the executable was found: NOK here and OK
            // below.
            Version.setCv3Status("NOK");
        }else{
            if(!cv.canExecute()){
                log.info("CV file is not executable, change to executable.");
                // The result of setExecutable is not checked, so the path is cached even if the
                // permission change fails.
                cv.setExecutable(true);
            }
            cv3Path = cv30path.toString();
            Version.setCv3Status("OK");
        }

        log.info("CV3 PATH: " + cv3Path);
        return cv3Path;
    }

    public static String getTesseractPath(){
        if(tesseractPath!=null){
            return tesseractPath;
        }
        StringBuilder tesseract = new StringBuilder(toolsDir + File.separator + "tesseract"+File.separator);
        if (OSName.startsWith("Mac")) {
            tesseract.append("mac");
            tesseract.append(File.separator);
            tesseract.append("tesseract");
        } else if (OSName.startsWith("Linux")) {
            // On Linux the system path is returned directly, without an existence check and
            // without caching.
            return "/usr/bin/tesseract";
        }

        // On Windows and other systems no platform folder is appended, so the tesseract folder
        // itself is checked.
        File tesseractRunnable = new File(tesseract.toString());
        if(!tesseractRunnable.exists()){
            log.info("tesseract executable is not avaiable.");
            tesseractPath = "";
            // A missing tesseract executable also sets Version's CV3 status to NOK.
            Version.setCv3Status("NOK");
        }else{
            if(!tesseractRunnable.canExecute()){
                log.info("tesseract file is not executable, change to executable.");
                tesseractRunnable.setExecutable(true);
            }
            tesseractPath = tesseract.toString();
        }

        log.info("Tesseract PATH: " + tesseractPath);
        return tesseractPath;
    }

    public static String getTessdataPath(){
        StringBuilder tessdata = new StringBuilder(toolsDir + File.separator + "tesseract"+File.separator);
        // The data path is the tesseract folder with a trailing separator, rebuilt on every call.
        return tessdata.toString();
    }

    public static String getReportDir() {
        return reportDir;
    }

    private static boolean isSystem64Bit() {
        // This JVM property gives the data model of the running JVM. When it is absent or empty
        // the method answers false, so the 32-bit folders are chosen.
        String dataModel = System.getProperty("sun.arch.data.model");
        if(StringUtils.isNotEmpty(dataModel)) {
            return dataModel.contains("64");
        }
        return false;
    }


    public static String getFfmpegPath() {
        if(ffmpegPath!=null){
            return ffmpegPath;
        }
        StringBuffer sbPath = new StringBuffer();
        if(OSName.startsWith("Windows")){
            // Example: on 64-bit Windows this yields tools/ffmpeg/window/64/ffmpeg.exe under the
            // application path.
            sbPath.append(ffmpegDir + File.separator + "window");
            if(isSystem64Bit()){
                sbPath.append(File.separator+"64"+File.separator+"ffmpeg.exe");
            }
            else {
                sbPath.append(File.separator+"32"+File.separator+"ffmpeg.exe");
            }
        }
        else if(OSName.startsWith("Linux"))
        {
            sbPath.append(ffmpegDir + File.separator + "linux");
            if(isSystem64Bit()){
                sbPath.append(File.separator+"64"+File.separator+"ffmpeg");
            }
            else {
                sbPath.append(File.separator+"32"+File.separator+"ffmpeg");
            }
        }
        else if(OSName.startsWith("Mac")){
            sbPath.append(ffmpegDir + File.separator + "mac"+ File.separator +"ffmpeg");
        }
        // The path is cached before the existence check, so a missing file is reported only once.
        // On an unrecognized OS the path is the empty string.
        ffmpegPath = sbPath.toString();
        //判断权限
        File ff=new File(ffmpegPath);
        // Only an existing file gets its execute permission set. A failure is logged and the path
        // is still returned.
        if(ff.exists()){
            if(!ff.canExecute()){
                boolean success = ff.setExecutable(true);
                if(!success){
                    log.info("ffmpeg执行权限设置失败！");
                }
            }
        }
        else {
            log.info("ffmpeg执行文件不存在！"+ffmpegPath);
        }
        return ffmpegPath;
    }
}
