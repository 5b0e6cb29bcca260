/*
 * Decides a product mode by checking a sectioned dat file against a PK fetched from a loopback
 * host service. getAuthorization runs the checks in a fixed order. The file must exist, and its
 * stored hash line must equal SHA1 of the file's other lines joined without separators. Then
 * getPkFromHost stores the upper-cased PK in hostPK, and only after that does getCodeFromFile
 * return the section whose line equals it. Results are ints, 1 to 4 for a mode and 101 to 109 for
 * a failure, and getMessageForCode turns them into bundle text; updateFileWithHashcode builds a
 * dat file that passes the hash check.
 */
package authentication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import resource.ResourceMessageUtil;
import resource.UTF8Control;

import util.XmlUtil;

/**
 * This class is used to check and update the dat file hashcode and get
 * the authorization code via method getAuthorization. The host provides us with the
 * PK and we compare that to the contents of the dat file. The dat file
 * contains something like this:
 *
[BASIC_DEMO]
<pk>
<pk>

[BASIC]
<pk>

[PRO_DEMO]
<pk>

[PRO]
<pk>
hash=<sha1 hex of the file contents without the hash line>

 * 
 */
public class DashboardAuthenticator {
    
    /**
     * Holds the last result of getAuthorization and is kept between calls; it starts at -1, which
     * getMessageForCode reports as UNKNOWN_CODE.
     */
    private int authCode = -1;
    /**
     * Set by getPkFromHost and read by getCodeFromFile, so the host lookup must run before the
     * file is searched; it is empty until then.
     */
    private String hostPK;
    /**
     * Turns on the extra log lines in the parsing and hashing methods; it starts false.
     */
    private boolean debug = false;
    // error codes 
    public static final int FILE_NOT_EXIST = 101;
    /**
     * Failure codes start at 101, so they never collide with the mode codes 1 to 4 that a
     * successful check returns.
     */
    public static final int FILE_HASH_INVALID = 102;
    public static final int PK_NO_HOST_RESPONSE = 103;
    public static final int PK_NO_PK = 104;
    public static final int PK_URL_EXCEPTION = 105;
    public static final int PARSE_EXCEPTION = 106;
    public static final int PARSE_PK_NOTFOUND = 107;
    public static final int NO_RESPONSE_AUTHENTICATOR = 108;
    public static final int NO_ELEMENTS_AUTHENTICATOR = 109;
    
    // operating mode codes
    public static final int BASIC_DEMO = 1;
    /**
     * Mode values double as section ids: getSectionFromLine maps each bracketed header to one of
     * them, and a PK match under that header returns it as the authorization code.
     */
    public static final int BASIC = 2;
    public static final int PRO_DEMO = 3;
    public static final int PRO = 4;

    private String secretWord = "SECRET_WORD_PLACEHOLDER";

    /**
     * hostPK starts empty so that isLinePkMatch never compares against null.
     */
    public DashboardAuthenticator() {
        hostPK = "";
    }

    /**
     * Writes out the .dat file with the hashcode of the tmp file contents
     * @param tmpFile
     * @param datFilename
     * @return true if the dat file was written
     */
    public boolean updateFileWithHashcode(File tmpFile, String datFilename) {
        // Stays false unless writeDatfile reports success; a missing tmp file or a hashing
        // exception also leaves it false.
        boolean success = false;
        try {
            if(!tmpFile.exists()) {
                System.out.println("updateFileWithHashcode: tmp file does not exist");
                return false;
            }
            File datFile = new File(datFilename);
            // Any old dat file is removed before hashing, so a later failure leaves no dat file
            // rather than the previous one.
            if(datFile.exists()) {
                datFile.delete();
            }
            // The hash covers the tmp lines that do not start with hash, joined with no
            // separators. writeDatfile copies those same lines with CRLF endings, and line endings
            // are dropped when reading, so isHashcodeValid later reads back a string that hashes
            // to this value.
            String tmpString = readDatFileAsString(tmpFile);
            String hexHash = SHAHelper.SHA1(tmpString);
            System.out.println("updateFileWithHashcode: hexHash = "+hexHash);
            // The tmp file must already contain a line starting with hash, because only such lines
            // are replaced with hash=<hex>; without one the written file has no stored hash to
            // validate.
            if(writeDatfile(tmpFile, datFilename, hexHash)) {
                success = true;
            }
        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(DashboardAuthenticator.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(DashboardAuthenticator.class.getName()).log(Level.SEVERE, null, ex);
        }
        return success;
    }

    /**
     * Checks the filename passed in, including the checksum
     * found in the file. It also calls getPkFromHost and getCodeFromFile
     * @param dataFilename
     * @return authorization code
     */
    public int getAuthorization(String dataFilename) {
        // Checks stop at the first failure. For example, a missing file gives 101 without
        // contacting the host, and a file whose hash line is stale gives 102.
        File fFile = new File(dataFilename);
        if(!fFile.exists()) {
            log("getAuthorization: file does not exist > "+dataFilename);
            authCode = FILE_NOT_EXIST;
        }
        else if(!isHashcodeValid(fFile)){
            authCode = FILE_HASH_INVALID;
        }
        else { //get PK from host and authcode from dat file
            // A nonzero result is the host lookup's error code and becomes the result; zero means
            // hostPK now holds the PK.
            int result = getPkFromHost();
            log("getAuthorization: PK returned from Host ["+hostPK+"]");
            if(result != 0) {
                authCode = result;
            }
            else {
                if(debug) {
                    log("Found PK from host "+hostPK);
                }
                // Returns the mode of the section holding the PK, or 107 when no section line
                // equals it.
                authCode = getCodeFromFile(fFile);
            }
        }
        return authCode;
    }

    /**
     * Reads the file twice: once for the stored hash, once for the hashed contents
     * @param dataFile
     * @return true if the stored hash matches the contents
     */
    private boolean isHashcodeValid(File dataFile) {
        // A file with no hash= line yields an empty stored hash, which is compared as is.
        String hashInFile = getHashFromFile(dataFile);
        if(debug) {
            log("isHashcodeValid: hashinFile "+hashInFile);
        }
        // Any read failure makes readDatFileAsString return an empty string, which is still hashed
        // and compared.
        String tmpString = readDatFileAsString(dataFile);
        try {
            String hexHash = SHAHelper.SHA1(tmpString);
            if(debug) {
                log("isHashcodeValid: hexHash "+hexHash);
            }
            // String equality is case-sensitive, so the stored hex must use the same letter case
            // that SHAHelper.SHA1 produces.
            if(!hashInFile.equals(hexHash)) {
                return false;
            }
            else {
                return true;   // hashcodes match
            }
        }
        catch(NoSuchAlgorithmException ex) {
            // Hashing exceptions count as an invalid hash and are not rethrown.
            log("isHashcodeValid: "+ex.getMessage());
        }
        catch (UnsupportedEncodingException ex) {
            log("isHashcodeValid: "+ex.getMessage());
        }        
        return false;
    }


    /**
     * We ask the host for its PK.
     * @return 0 for success or an error code such as PK_NO_HOST_RESPONSE or PK_NO_PK
     */
    private int getPkFromHost() {
        try {
            // The host is always asked at loopback port 8765; a malformed URL yields 105.
            URL url = new URL("http://127.0.0.1:8765/iv2/main");
            Document respDoc = XmlUtil.urlToDom(url);
            if (respDoc == null) {
                return PK_NO_HOST_RESPONSE;
            }
            StringBuilder sb = new StringBuilder();
            NodeList enl = respDoc.getElementsByTagName("pk");
            // Zero pk elements and several pk elements both give 104; exactly one is required.
            if (enl.getLength() != 1) {
                return PK_NO_PK;
            }
            Element el = (Element) enl.item(0);
            // The string attribute is upper-cased, so PK lines in the dat file must be upper case
            // to match.
            hostPK = ((el.getAttribute("string")).toUpperCase() != null) ? (el.getAttribute("string")).toUpperCase() : ""; // license PK (UPPERCASE)
            return 0;
        } catch (MalformedURLException ex) {
            return PK_URL_EXCEPTION;
        }
    }

    /**
     * Returns the text after the first line starting with hash=, for example hash=ab12 gives ab12;
     * an unreadable file or no such line gives an empty string.
     */
    private String getHashFromFile(File datFile) {
        Scanner scanner = null;
        String hash = "";
        try {
            scanner = new Scanner(datFile);
            boolean matchFound = false;
            // Stops at the first match, so any later hash= lines are ignored.
            while (scanner.hasNextLine() && !matchFound) {
                String line = scanner.nextLine();
                if(debug) {
                    log(" reading line > "+line);
                }
                if(line.startsWith("hash=")) {
                    hash = line.substring(5);
                    matchFound = true;
                }
            }
        }
        catch (FileNotFoundException fnf) {
            log("getCodeFromFile: "+datFile+" "+fnf.getMessage());
        }
        catch (Exception e1) {
            log("getCodeFromFile: "+datFile+" "+e1.getMessage());
        }
        finally {
            if(scanner != null) { scanner.close(); }
        }
        return hash;
    }

    /**
     * Walks the file once, tracking the current section header and comparing each line inside a
     * mode section with hostPK. Scanning does not stop at a match, so when the PK appears under
     * several sections the last one wins; for example, a match under [BASIC] and another under
     * [PRO] gives 4.
     */
    private int getCodeFromFile(File datFile) {
        int code = -1;
        Scanner scanner = null;
        int currentSection = -1;
        try {
            scanner = new Scanner(datFile);
            boolean matchFound = false;
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                // Any line starting with a bracket switches the section, even an unrecognized one;
                // that gives -1 and turns off matching until the next known header.
                if(line.startsWith("[")) { // means we're on a new section
                    currentSection = getSectionFromLine(line);
                    if(debug) {
                        log(" reading section line ---------> "+line+", "+currentSection);
                    }
                }
                else if(currentSection > 0) { // we're past INFO section and in one of the code sections
                    if(isLinePkMatch(line, hostPK)) {
                        code = currentSection;
                        matchFound = true;
                        if(debug) {
                            log("Found match, code "+code);
                        }
                    }
                }
            }
            // No match, including an empty file, gives 107.
            if(!matchFound) {
                code = PARSE_PK_NOTFOUND;
            }
        }
        catch (FileNotFoundException fnf) {
            log("getCodeFromFile: "+datFile+" "+fnf.getMessage());
            // A file that disappears after the existence check in getAuthorization gives 101 here.
            code = FILE_NOT_EXIST;
        }
        catch (Exception e1) {
            log("getCodeFromFile: "+datFile+" "+e1.getMessage());
            // Any other exception while scanning gives 106.
            code = PARSE_EXCEPTION;
        }
        finally {
            if(scanner != null) { scanner.close(); }
        }
        return code;
    }

    /**
     * Uses prefix tests, so text after the header is ignored. [BASIC] does not match [BASIC_DEMO],
     * and [PRO] does not match [PRO_DEMO], because the closing bracket differs from the
     * underscore; the test order therefore does not matter. Any other bracketed line returns -1.
     */
    private int getSectionFromLine(String line) {
        int section = -1;
        if(line.startsWith("[INFO]")) {
            section = 0;
        }
        else if(line.startsWith("[BASIC]")) {
            section = BASIC;
        }
        else if(line.startsWith("[BASIC_DEMO]")) {
            section = BASIC_DEMO;
        }
        else if(line.startsWith("[PRO]")) {
            section = PRO;
        }
        else if(line.startsWith("[PRO_DEMO]")) {
            section = PRO_DEMO;
        }
        return section;
    }

    /**
     * This is an exact, case-sensitive whole-line match, so leading or trailing spaces in a dat
     * line prevent a match.
     */
    private boolean isLinePkMatch(String line, String pk) {
        if(debug) {
            log("compare ["+line+"] to ["+pk+"]");
        }
        if(line.compareTo(pk) == 0) {
            return true;
        }
        return false;
    }

    /**
     * Uses the constant's name as the message key in the DashboardAuthenticator_bundle bundle for
     * the locale; codes outside the known set use UNKNOWN_CODE.
     */
    public static String getMessageForCode(Locale locale, int code) {
        String msg = "";
        try {
            ResourceBundle resourceMessages = ResourceBundle.getBundle("DashboardAuthenticator_bundle", locale, new UTF8Control());
            if (code == FILE_NOT_EXIST) {
                msg = ResourceMessageUtil.getResourceString(resourceMessages, "FILE_NOT_EXIST");
            }
            else if (code == FILE_HASH_INVALID) {
                msg = ResourceMessageUtil.getResourceString(resourceMessages, "FILE_HASH_INVALID");
            }
            else if (code == PK_NO_HOST_RESPONSE) {
                msg = ResourceMessageUtil.getResourceString(resourceMessages, "PK_NO_HOST_RESPONSE");
            }
            else if (code == PK_NO_PK) {
                msg = ResourceMessageUtil.getResourceString(resourceMessages, "PK_NO_PK");
            }
            else if (code == PK_URL_EXCEPTION) {
                msg = ResourceMessageUtil.getResourceString(resourceMessages, "PK_URL_EXCEPTION");
            }
            else if (code == PARSE_EXCEPTION) {
                msg = ResourceMessageUtil.getResourceString(resourceMessages, "PARSE_EXCEPTION");
            }
            else if (code == PARSE_PK_NOTFOUND) {
                msg = ResourceMessageUtil.getResourceString(resourceMessages, "PARSE_PK_NOTFOUND");
            }
            else if (code == NO_RESPONSE_AUTHENTICATOR) {
                msg = ResourceMessageUtil.getResourceString(resourceMessages, "NO_RESPONSE_AUTHENTICATOR");
            }
            else if (code == NO_ELEMENTS_AUTHENTICATOR) {
                msg = ResourceMessageUtil.getResourceString(resourceMessages, "NO_ELEMENTS_AUTHENTICATOR");
            }
            else if (code == BASIC) {
                msg = ResourceMessageUtil.getResourceString(resourceMessages, "BASIC");
            }
            else if (code == BASIC_DEMO) {
                msg = ResourceMessageUtil.getResourceString(resourceMessages, "BASIC_DEMO");
            }
            else if (code == PRO) {
                msg = ResourceMessageUtil.getResourceString(resourceMessages, "PRO");
            }
            else if (code == PRO_DEMO) {
                msg = ResourceMessageUtil.getResourceString(resourceMessages, "PRO_DEMO");
            }
            else {
                msg = ResourceMessageUtil.getResourceString(resourceMessages, "UNKNOWN_CODE");
            }

        }
        catch(Exception ex) {
            // Any failure while loading the bundle or a message falls back to the bare key name,
            // for example 104 gives PK_NO_PK.
            if (code == FILE_NOT_EXIST) {
                msg =  "FILE_NOT_EXIST";
            }
            else if (code == FILE_HASH_INVALID) {
                msg =  "FILE_HASH_INVALID";
            }
            else if (code == PK_NO_HOST_RESPONSE) {
                msg =  "PK_NO_HOST_RESPONSE";
            }
            else if (code == PK_NO_PK) {
                msg =  "PK_NO_PK";
            }
            else if (code == PK_URL_EXCEPTION) {
                msg =  "PK_URL_EXCEPTION";
            }
            else if (code == PARSE_EXCEPTION) {
                msg =  "PARSE_EXCEPTION";
            }
            else if (code == PARSE_PK_NOTFOUND) {
                msg =  "PARSE_PK_NOTFOUND";
            }
            else if (code == NO_RESPONSE_AUTHENTICATOR) {
                msg =  "NO_RESPONSE_AUTHENTICATOR";
            }
            else if (code == NO_ELEMENTS_AUTHENTICATOR) {
                msg =  "NO_ELEMENTS_AUTHENTICATOR";
            }
            else if (code == BASIC) {
                msg =  "BASIC";
            }
            else if (code == BASIC_DEMO) {
                msg =  "BASIC_DEMO";
            }
            else if (code == PRO) {
                msg =  "PRO";
            }
            else if (code == PRO_DEMO) {
                msg =  "PRO_DEMO";
            }
            else {
                msg =  "UNKNOWN_CODE";
            }
        }
        return msg;
    }


    /**
     * Writes out the .dat file, replacing the hash line with the given hash
     * @param tmpFile
     * @param datFilename
     * @param hexHash
     * @return true if the file was written
     */
    private boolean writeDatfile(File tmpFile, String datFilename, String hexHash) {
        // Copies tmpFile line by line into datFilename, overwriting it, and ends every line with
        // CRLF whatever endings the source used.
        Boolean success = false;
        Scanner scanner = null;
        try {
            scanner = new Scanner(tmpFile);
            FileWriter fstream = new FileWriter(datFilename);
            BufferedWriter out = new BufferedWriter(fstream);
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                // Every line starting with hash is replaced, not only the first, so a tmp file
                // with two such lines produces two identical hash lines.
                if(line.startsWith("hash")) {
                    line = "hash="+hexHash;
                }
                out.write(line+"\r\n");
            }
            // Closing flushes the buffered output, and success is set only after that, so an
            // exception while writing returns false.
            out.close();
            success = true;
        }
        catch (FileNotFoundException fnf) {
            log("readDatFileAsString: Exception "+fnf.getMessage());
        }
        catch (Exception e1) {
            log("readDatFileAsString: Exception "+e1.getMessage());
        }
        finally {
            if(scanner != null) { scanner.close(); }
        }
        return success;
    }



    /**
     * don't include the "hash" line
     * @param file
     * @return file contents without line separators
     */
    private String readDatFileAsString(File file) {
        // Concatenates every line that does not start with hash and drops the line endings; for
        // the lines [PRO], ABC and hash=x the result is [PRO]ABC. Both updateFileWithHashcode and
        // isHashcodeValid hash this string, so they must keep building it the same way.
        Scanner scanner = null;
        StringBuilder filecontents = new StringBuilder();
        try {
            scanner = new Scanner(file);
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                // The prefix test is hash rather than hash=, so any line beginning with those four
                // letters is left out of the hashed text.
                if(line.startsWith("hash")) { // don't append hash
                    continue;
                }
                else {
                    filecontents.append(line);
                }
            }
        }
        catch (Exception e1) {
            log("readDatFileAsString: Exception "+file+" "+e1.getMessage());
            // A read failure returns an empty string rather than the partial contents.
            filecontents.setLength(0);
        }
        finally {
            if(scanner != null) { scanner.close(); }
        }
        return filecontents.toString();
    }
    
    /**
     * Writes to standard output with a class prefix, unlike the java.util.logging calls in
     * updateFileWithHashcode.
     */
    private void log(String msg) {
        System.out.println("DashboardAuthenticator: "+ msg);
    }
    

}
