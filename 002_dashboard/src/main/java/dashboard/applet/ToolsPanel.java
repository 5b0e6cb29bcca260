/*
 * Builds the dashboard's language tools tab, where the user can see the current interface
 * language, switch to another one, or create a new one. ToolsPanel places a LanguagePanel above
 * two spacer panels in a single-column GridBagLayout. LanguagePanel requests the language lists
 * from the server's HandleDashboard LANGUAGES action as XML and fills two maps from name to code.
 * It shows the sorted names in combo boxes. The Make current and Create new buttons send a task to
 * the same action, and when the reply has no error element they reload the maps and rebuild the
 * boxes through resetComboBoxes. Each request adds the current time as a dummy parameter, so no
 * two URLs are the same.
 */
package dashboard.applet;

import dashboard.networks.EmptyPanel;
import dashboard.networks.NetworkTabbedPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import resource.ResourceMessageUtil;

import util.ErrorMessagePane;
import util.XmlUtil;

public class ToolsPanel extends JPanel{

    /**
     * Controls console printing of request URLs and reply XML in the button handlers;
     * getLanguageData declares its own local flag with the same name, which hides this field.
     */
    boolean debug = false;

    /**
     * Takes its preferred size from the tabbed panel's width and height fields. One constraints
     * object is reused with only gridy changing, so the three children go in rows 0, 1 and 2 of
     * column 0.
     */
    public ToolsPanel(NetworkTabbedPanel tabbedPanel ){
        setBackground(DashboardApplet.ivColor);
        setPreferredSize(new Dimension(tabbedPanel.width, tabbedPanel.height));
        setLayout(new GridBagLayout());
        
        GridBagConstraints c = new GridBagConstraints();
        
        LanguagePanel langPanel = new LanguagePanel();
        c.fill = GridBagConstraints.VERTICAL;
        c.gridx = 0;
        c.gridy = 0;
        add(langPanel, c);
        
        
        EmptyPanel emptySpace1 = new EmptyPanel(200, DashboardApplet.ivColor);
        c.gridx = 0;
        c.gridy = 1;
        add(emptySpace1, c);
        
        EmptyPanel emptySpace2 = new EmptyPanel(200, DashboardApplet.ivColor);
        c.gridx = 0;
        c.gridy = 2;
        add(emptySpace2, c);
       
    }
    
    /**
     * Uses a four-column grid and adds components in order, so they fill row by row. Row one is
     * the current-language label, the current name, a blank and Help. Row two is the
     * user-languages label, the installed box, Make current and Edit. Row three is the
     * undefined-languages label, the save-as box, Create new and a blank.
     */
    public class LanguagePanel extends JPanel{
        JComboBox  jcbLanguage;
        JComboBox  jcbInstalledlanguages;
        JComboBox  jcbSaveAsLanguage;
        JButton    jbCreateNew;
        JButton    jbMakeCurrent;
        JButton    jbEditlanguage;
        JButton    jbHelp;
        JLabel jlCurrentLanguage;
        /**
         * Both maps are keyed by an element's "a" attribute, which is the name shown in the boxes,
         * and hold its "b" attribute, which is the code sent as the new= parameter. ivdLanguages
         * holds the installed and user-defined entries; availLanguages holds the available ones.
         */
        HashMap<String, String> ivdLanguages = new HashMap<String, String>();
        HashMap<String, String> availLanguages = new HashMap<String, String>();

        /**
         * Holds the code from the "b" attribute of the reply's single current element, and stays
         * empty until getLanguageData finds exactly one.
         */
        String currentLanguage = "";
        
        public LanguagePanel(){
            setBackground(DashboardApplet.ivColor);
            GridLayout grid = new GridLayout(0,4);
            this.setLayout(grid);
            grid.setVgap(10);
            grid.setHgap(10);
            
            // Must run before any box or label is built, because the current-name label and both
            // combo boxes read the maps it fills. If the request fails, the boxes start empty and
            // the label reads "Not Found".
            getLanguageData();

            JLabel jlabel = new JLabel(ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "CURRENT_LANGUAGE"));
            add(jlabel);

            jlCurrentLanguage = new JLabel(getStringForLanguage(currentLanguage));
            add(jlCurrentLanguage);

            jlabel = new JLabel("");
            add(jlabel);

            jbHelp = new JButton(ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "HELP"));
            jbHelp.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent evt){
                    helpButtonActionPerformed(evt);
                }
            });
            add(jbHelp);

            jlabel = new JLabel(ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "USER_LANGUAGES"));
            add(jlabel);

            
            {    // populate installed Box
                // The box lists only the sorted names; getCodeFromCB maps a selected name back to
                // its code when a button is pressed.
                String[] names = ivdLanguages.keySet().toArray(new String[ivdLanguages.size()]);
                Arrays.sort(names);
                jcbInstalledlanguages = new JComboBox(names);
                
                jcbInstalledlanguages.addActionListener(new ActionListener(){
                    public void actionPerformed(ActionEvent evt){                   
                        installedLanguageEventAction(evt);
                    }
                });                
                add(jcbInstalledlanguages);
            }

            jbMakeCurrent = new JButton(ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "MAKE_CURRENT"));
            jbMakeCurrent.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent evt){                   
                    makeCurrentButtonActionPerformed(evt);
                }
            });
            add(jbMakeCurrent);

            jbEditlanguage = new JButton(ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "EDIT_LANGUAGE"));
            jbEditlanguage.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent evt){
                    editLanguageButtonActionPerformed(evt);
                }
            });
            add(jbEditlanguage);

            jlabel = new JLabel(ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "UNDEFINED_LANGUAGES"));
            add(jlabel);

            {
                String[] names = availLanguages.keySet().toArray(new String[availLanguages.size()]);
                Arrays.sort(names);
                // This box has no listener; its selection is read only when Create new is pressed.
                jcbSaveAsLanguage = new JComboBox(names);
                add(jcbSaveAsLanguage);
            }


            jbCreateNew = new JButton(ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "CREATE_NEW"));
            jbCreateNew.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent evt){
                    createNewButtonActionPerformed(evt);
                }
            });
            add(jbCreateNew);
            
            jlabel = new JLabel("");
            add(jlabel);

            // disable/enable edit button
            jcbInstalledlanguages.setSelectedIndex(jcbInstalledlanguages.getSelectedIndex());            
        }

        /**
         * Looks up the code for the selected name. For example, with the map holding "French" →
         * "fr" and French selected, it returns "fr". With no selection, or a name missing from the
         * map, it returns "", and the callers then send an empty new= value.
         */
        private String getCodeFromCB(JComboBox jcb, HashMap<String, String> map){
            String code = "";
            String langName = (String) jcb.getSelectedItem();
            if ( map.containsKey(langName)){
                code = map.get(langName);
            }
            return code;
        }

        /**
         * Enables Edit only when a non-empty name other than "English" is selected. An index of -1
         * means nothing is selected, for example when the box is empty, and that also disables
         * Edit.
         */
        private void installedLanguageEventAction(ActionEvent evt){
            int index = jcbInstalledlanguages.getSelectedIndex();

            if ( index == -1){
                jbEditlanguage.setEnabled(false);
                return;
            }

            String selection = jcbInstalledlanguages.getSelectedItem().toString();
            // disable/enable edit button
            if ( selection == null || selection.isEmpty()){
                jbEditlanguage.setEnabled(false);
            }
            else if (selection.equals("English")){
                jbEditlanguage.setEnabled(false);
            }
            else {
                jbEditlanguage.setEnabled(true);
            }

            return;
        }

        /**
         * Opens the languages help page in a new browser window through the applet context; a
         * malformed URL is only printed to the console.
         */
        private void helpButtonActionPerformed(ActionEvent evt){

            StringBuilder sUrl = new StringBuilder();

            // The page name is appended straight to the codebase text, with no separator added
            // between them.
            sUrl.append(DashboardApplet.getCodebase());
            sUrl.append("HelpLanguages.html");
            
            try{
                URL url = new URL(sUrl.toString());
                DashboardApplet.getAppCtx().showDocument(url, "_blank");
            }
            catch (MalformedURLException e){
                System.out.println("help action exception > " + e.getMessage());
            }
        }

        /**
         * Only tells the user where the properties file for the selected code lives. With no
         * selection the code is "", so the path shown ends in ivdashboard_bundle_.properties.
         */
        private void editLanguageButtonActionPerformed(ActionEvent evt){
            String newCode = getCodeFromCB(jcbInstalledlanguages, ivdLanguages);
            JOptionPane.showMessageDialog(null, "Edit is not implemented, Edit directly at /ivDashboard/user_languages/ivdashboard_bundle_" + newCode + ".properties", ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "INFORMATION"),  JOptionPane.INFORMATION_MESSAGE);
        }
        
        

        /**
         * Asks the server to switch to the selected installed language. A null reply ends the
         * action with only a log line. An error element shows its "error" attribute in a dialog.
         * Otherwise the code is stored locally and on DashboardApplet, the boxes are rebuilt, and
         * the user is told to close after the change.
         */
        private void makeCurrentButtonActionPerformed(ActionEvent evt){

            StringBuilder sUrl = new StringBuilder();


            sUrl.append(DashboardApplet.getCodebase());
            sUrl.append("HandleDashboard?action=LANGUAGES");
            sUrl.append("&type=xml");
            sUrl.append("&task=changeLanguage");
        
            sUrl.append("&new=");
            String newCode = getCodeFromCB(jcbInstalledlanguages, ivdLanguages);
            sUrl.append(newCode);
            sUrl.append("&dummy=");
            sUrl.append(System.currentTimeMillis());

            if (debug)System.out.println("makeCurrentButtonActionPerformed url > " + sUrl.toString());

            try{
                URL url = new URL(sUrl.toString());
                // Any network or parse failure is handled inside XmlUtil, and this code only sees
                // whether a document came back.
                Document doc = XmlUtil.urlToDom(url);
                
                if (doc == null){
                    DashboardApplet.logTime("makeCurrentButtonActionPerformed doc is null");
                    return;
                }

                try{
                    NodeList nl = doc.getElementsByTagName("error");
                    if(nl.getLength()> 0){
                        Element el = (Element)nl.item(0);

                        String title = ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "ERROR_FROM_SERVER");
                        DashboardApplet.logTime("Error making language current: " + el.getAttribute("error"));
                        ErrorMessagePane.showError(el.getAttribute("error"), title, JOptionPane.ERROR_MESSAGE );
                    }
                    else{
                        // Set before resetComboBoxes because that method builds the label from
                        // this field. Its getLanguageData call can then replace the value with the
                        // server's current element if exactly one is present.
                        currentLanguage = newCode;
                        DashboardApplet.setLanguage(newCode);
                        resetComboBoxes();
                        JOptionPane.showMessageDialog(null, ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "CLOSE_AFTER_LANG_CHANGE"), ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "INFORMATION"),  JOptionPane.INFORMATION_MESSAGE);
                    }
                }
                catch (Exception e){
                    DashboardApplet.logTime("makeCurrentButtonActionPerformed Exception > " + e.getMessage());
                    e.printStackTrace(System.out);
                }
            }
            catch (MalformedURLException e){
                System.out.println("makeCurrentButtonActionPerformed action exception > " + e.getMessage());
            }
        }

        /**
         * Sets the label first, using the maps as they are before the reload, and then calls
         * getLanguageData. That method clears both maps, so if the reload fails, both boxes end up
         * empty.
         */
        private void resetComboBoxes(){
            // update current language
            jlCurrentLanguage.setText(getStringForLanguage(currentLanguage));

            // update data
            getLanguageData();

            // update ivdLanguages combo box
            {
                String[] names = ivdLanguages.keySet().toArray(new String[ivdLanguages.size()]);
                Arrays.sort(names);
                // Rebuilds the list item by item. Adding the first item to the empty default model
                // selects it, which fires an action event, so installedLanguageEventAction
                // recomputes the Edit button for the new first entry.
                jcbInstalledlanguages.removeAllItems();
                for ( String name : names){
                    jcbInstalledlanguages.addItem(name);
                }
            }

            // update availLanguages combo box
            {
                // Refills the undefined-languages box from availLanguages in sorted order, just as
                // the installed box was refilled above.
                String[] names = availLanguages.keySet().toArray(new String[availLanguages.size()]);
                Arrays.sort(names);
                jcbSaveAsLanguage.removeAllItems();
                for ( String name : names){
                    jcbSaveAsLanguage.addItem(name);
                }
            }
        }

        /**
         * Uses the same request shape as Make current, but with task=createNew and the code of the
         * language chosen in the undefined-languages box. On success it only reloads the lists and
         * leaves currentLanguage as it was.
         */
        private void createNewButtonActionPerformed(ActionEvent evt){
            // get code from availLanguages

            StringBuilder sUrl = new StringBuilder();

            sUrl.append(DashboardApplet.getCodebase());
            sUrl.append("HandleDashboard?action=LANGUAGES");
            sUrl.append("&type=xml");
            sUrl.append("&task=createNew");
            sUrl.append("&new=");
            sUrl.append(getCodeFromCB(jcbSaveAsLanguage, availLanguages));

            sUrl.append("&dummy=");
            sUrl.append(System.currentTimeMillis());

            if (debug)System.out.println("createNew url > " + sUrl.toString());

            try{
                URL url = new URL(sUrl.toString());
                // A null document ends the action after a log entry, and no dialog is shown.
                Document doc = XmlUtil.urlToDom(url);
                
                if (doc == null){
                    DashboardApplet.logTime("makeCurrentButtonActionPerformed doc is null");
                    return;
                }

                try{
                    if ( debug)System.out.println(XmlUtil.domToString(doc));
                    // Any error element in the reply, at any depth, is shown instead of reloading;
                    // only the first one's "error" attribute is used.
                    NodeList nl = doc.getElementsByTagName("error");
                    if(nl.getLength()> 0){
                        Element el = (Element)nl.item(0);
                        String title = ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "ERROR_FROM_SERVER");
                        DashboardApplet.logTime("Error making language current: " + el.getAttribute("error"));
                        ErrorMessagePane.showError(el.getAttribute("error"), title, JOptionPane.ERROR_MESSAGE);
                    }
                    else{
                        if ( debug)System.out.println(XmlUtil.domToString(doc));
                        resetComboBoxes();
                    }
                }
                catch (Exception e){
                    DashboardApplet.logTime("createNewButtonActionPerformed Exception > " + e.getMessage());
                    e.printStackTrace(System.out);
                }
            }
            catch (MalformedURLException e){
                System.out.println("createNewButtonActionPerformed exception > " + e.getMessage());
            }
        }

        /**
         * Clears both maps before the request, so every failure below leaves them empty rather
         * than stale.
         */
        private void getLanguageData(){
            boolean debug = false;
            ivdLanguages.clear();
            availLanguages.clear();

            StringBuilder sUrl = new StringBuilder();

            sUrl.append(DashboardApplet.getCodebase());
            sUrl.append("HandleDashboard?action=LANGUAGES");
            sUrl.append("&type=xml");
            sUrl.append("&dummy=");
            sUrl.append(System.currentTimeMillis());

            if (debug)DashboardApplet.logTime("DEBUG getLanguageData: URL >>  " + sUrl.toString());

            // If the URL is malformed, url stays null and is still passed to urlToDom, so what
            // happens next depends on XmlUtil.
            URL url = null;
            try {
                url = new URL(sUrl.toString());
            } catch (MalformedURLException e) {
               System.out.println(e.getMessage());
            }

            Document doc = XmlUtil.urlToDom(url);

            if (doc == null){
                DashboardApplet.logTime("getLanguageData doc is null");
                return;
            }

            try{
                NodeList nl = doc.getElementsByTagName("error");
                if(nl.getLength()> 0){
                    Element el = (Element)nl.item(0);

                    String title = ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "ERROR_FROM_SERVER");
                    DashboardApplet.logTime("Error getting getLanguageData: " + el.getAttribute("error"));
                    ErrorMessagePane.showError(el.getAttribute("error"), title, JOptionPane.ERROR_MESSAGE);
                }
                else{
                    if ( debug)System.out.println(XmlUtil.domToString(doc));
                    // getElementsByTagName matches the available, installed and user-defined
                    // elements at any depth.
                    int availableCount = 0, installedCount = 0, userDefinedCount = 0;
                    // Available entries go to availLanguages, while installed and user-defined
                    // entries share ivdLanguages. User-defined entries are read last, so one with
                    // the same name as an installed entry replaces it. Within one list, a repeated
                    // name keeps the last element's code.
                    NodeList nlC = doc.getElementsByTagName("available");
                    
                    availableCount = nlC.getLength();                
                    for(int i=0; i<availableCount; i++){

                        Element el = (Element)nlC.item(i);
                        availLanguages.put(el.getAttribute("a"),el.getAttribute("b"));
                    }

                    nlC = doc.getElementsByTagName("installed");
                    installedCount = nlC.getLength();
                    for(int i=0; i<installedCount; i++){

                        Element el = (Element)nlC.item(i);
                        ivdLanguages.put(el.getAttribute("a"),el.getAttribute("b"));
                    }

                    nlC = doc.getElementsByTagName("userdefined");
                    userDefinedCount = nlC.getLength();
                    for(int i=0; i<userDefinedCount; i++){

                        Element el = (Element)nlC.item(i);
                        ivdLanguages.put(el.getAttribute("a"),el.getAttribute("b"));
                    }

                    nlC = doc.getElementsByTagName("current");

                    // Exactly one current element is required. With zero or several,
                    // currentLanguage keeps its old value and only a log line is written.
                    if (nlC.getLength() == 1){
                        Element el = (Element)nlC.item(0);
                        currentLanguage = el.getAttribute("b");
                    }
                    else {
                        DashboardApplet.logTime("Current language not found ");
                    }
                    if (debug){
                        DashboardApplet.logTime("Size of availLanguages " + availLanguages.size());
                        DashboardApplet.logTime("Size of ivdLanguages " + ivdLanguages.size());
                    }
                }
            }
            catch (Exception e){
                DashboardApplet.logTime("getLanguageData Exception > " + e.getMessage());
                e.printStackTrace(System.out);
            }
        }


        /**
         * Looks up the name for a code, searching ivdLanguages before availLanguages and returning
         * "Not Found" when neither map holds it. The containsValue check means a scan runs only
         * when a match exists. If several names share the code, the first one in HashMap iteration
         * order wins, and that order is not specified.
         */
        private String getStringForLanguage(String code){
            String lang = "Not Found";
            boolean found = false;

            if ( ivdLanguages.containsValue(code)){
                Iterator it = ivdLanguages.keySet().iterator();
                while ( it.hasNext()){
                    String a = (String) it.next();
                    String b = ivdLanguages.get(a);
                    // Values come from getAttribute, which under DOM gives "" for a missing
                    // attribute, so each value is a string that equals can be called on.
                    if ( b.equals(code)){
                        lang =  a;
                        found = true;
                        break;
                    }
                }
            }

            if ( found)
                return lang;

            if ( availLanguages.containsValue(code)){
                Iterator it = availLanguages.keySet().iterator();
                while ( it.hasNext()){
                    String a = (String) it.next();
                    String b = availLanguages.get(a);
                    if ( b.equals(code)){
                        lang =  a;
                        found = true;
                        break;
                    }
                }
            }

            // Reached with found still false only when neither map holds the code, as happens when
            // the current code is empty or the language lists failed to load.
            if ( ! found){
                DashboardApplet.logTime("getStringForLanguage, did not find string for [" + code +"]");
            }

            return lang;
        }
  }
}
