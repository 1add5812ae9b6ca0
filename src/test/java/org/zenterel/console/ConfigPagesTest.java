/*
 * Drives the console pages over HTTP through ConsoleServer and checks both the page text and the
 * server-side state each action changes. The tests touch shared static state: JConfig's settings,
 * AnnotationsManager's link table, the shield lists and the system property zenterel.config. The
 * tests that change settings, the shield or that property put them back in a finally block.
 */
package org.zenterel.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.junit.Test;
import org.zenterel.framework.core.JConfig;
import org.zenterel.framework.core.JConfigEx;
import org.zenterel.framework.web.annotation.AnnotationsManager;

/** The runtime console's settings, annotation, shield, session and cookie pages. */
public class ConfigPagesTest
{
    @Test
    public void settingsAreListedMaskedAndResetFromTheFile() throws Exception
    {
        ConsoleServer.start();
        // The in-memory value differs from the file so the reset can be seen to reread it, after
        // which DATABASE.min is "1" again.
        JConfig.getInstance().configmap.put("DATABASE.min", "99");
        String body = ConsoleServer.get("/jstarkconsole/are/are_properties_config.do").body;
        assertTrue(body.contains("DATABASE.min"));
        assertTrue(body.contains(">99<"));
        // The row ahead of DATABASE.url must not show "zenterel" in plain text; the masked form is
        // checked next.
        assertFalse(body.contains(">zenterel</td>\n    </tr>\n    <tr>\n    <td class=\"jskui_left\">DATABASE.url"));
        assertTrue(body.contains("*******"));
        assertTrue(body.contains("fn_tab('watch');"));
        String reset = ConsoleServer.post("/jstarkconsole/are/are_properties_config.do", "init_flag=yes").body;
        assertTrue(reset.contains("Finished."));
        assertFalse(reset.contains(">99<"));
        assertEquals("1", JConfig.getInstance().getString("DATABASE.min"));
    }

    @Test
    public void setsMissingBesideTheSettingsComeFromTheClassPathAndTheirPasswordsAreMasked() throws Exception
    {
        ConsoleServer.start();
        Path folder = Files.createTempDirectory("settings");
        Path settings = folder.resolve("my.properties");
        // Copies the class path's settings and adds an extra set, mail, whose file sits beside the
        // copy and holds a password that must never appear on the page.
        try( InputStream in = JConfig.class.getClassLoader().getResourceAsStream("zenterel.properties") ) { Files.copy(in, settings); }
        Files.writeString(settings, "\nPROPERTIES.mail=mail.properties\n", StandardOpenOption.APPEND);
        Files.writeString(folder.resolve("mail.properties"), "MAIL.host=localhost\nMAIL.password=letmein\n");
        System.setProperty("zenterel.config", settings.toString());
        // Clearing both caches makes the next page read settings from the temporary file. The
        // finally block clears them again so later tests read the defaults.
        JConfig.getInstance().configmap = null;
        JConfigEx.properties_map.clear();
        try
        {
            // With these settings the upload storage page still lists the default storage.
            assertTrue(ConsoleServer.get("/jstarkconsole/are/are_fileupload_storage.do").body.contains("<td class=\"jskui_left\">default</td>"));
            String mail = ConsoleServer.get("/jstarkconsole/are/are_properties_config_ex.do?j_tab=mail").body;
            assertTrue(mail.contains("MAIL.host"));
            assertTrue(mail.contains("*******"));
            assertFalse(mail.contains("letmein"));
        }
        finally
        {
            System.clearProperty("zenterel.config");
            JConfig.getInstance().configmap = null;
            JConfigEx.properties_map.clear();
        }
    }

    @Test
    public void linkListShowsEveryLinkAndItsResetRebuildsIt() throws Exception
    {
        ConsoleServer.start();
        // Removing one entry by hand shows the page lists the live table. Posting init_flag=yes
        // rescans and brings the path back with its "class.method" target.
        AnnotationsManager.annotationsLink.remove("/jstarkconsole/are/are_gc.do");
        assertFalse(ConsoleServer.get("/jstarkconsole/are/are_at_link.do").body.contains("/jstarkconsole/are/are_gc.do"));
        String body = ConsoleServer.post("/jstarkconsole/are/are_at_link.do", "init_flag=yes").body;
        assertTrue(body.contains("/jstarkconsole/are/are_gc.do"));
        assertTrue(body.contains("org.zenterel.console.are.AreAction.doAreGC"));
        // The upload page still answers, although a rescan leaves the upload table empty.
        assertEquals(200, ConsoleServer.get("/jstarkconsole/are/are_at_upload.do").status);
    }

    @Test
    public void shieldRefusesABadAgentAndEditsIpLists() throws Exception
    {
        ConsoleServer.get("/jstarkconsole/are/are_shield.do?add_bad_agent=EvilBot");
        ConsoleServer.get("/jstarkconsole/are/are_shield.do?bad_agent_on=true");
        try
        {
            // A request carrying the blocked agent name gets 403 and no body, while the same path
            // with the default agent still answers 200.
            ConsoleServer.Page refused = ConsoleServer.send("GET", "/jstarkconsole/are/are_gc.do", null, null, "EvilBot/1.0");
            assertEquals(403, refused.status);
            assertEquals("", refused.body);
            assertEquals(200, ConsoleServer.get("/jstarkconsole/are/are_gc.do").status);
        }
        finally
        {
            // Switching the check off and deleting the entry keeps the other tests from being
            // refused.
            ConsoleServer.get("/jstarkconsole/are/are_shield.do?bad_agent_off=true");
            ConsoleServer.get("/jstarkconsole/are/are_shield.do?delete_bad_agent=evilbot");
        }
        // An IP range is added and then removed. A pattern with two wildcards is refused with a
        // message and never listed.
        assertTrue(ConsoleServer.get("/jstarkconsole/are/are_shield.do?add_good_ip=10.1.2.1-100").body.contains("fn_delete_good_ip('10.1.2.1-100')"));
        assertFalse(ConsoleServer.get("/jstarkconsole/are/are_shield.do?delete_good_ip=10.1.2.1-100").body.contains("fn_delete_good_ip('10.1.2.1-100')"));
        String bad = ConsoleServer.get("/jstarkconsole/are/are_shield.do?add_bad_ip=10.1.*.*").body;
        assertTrue(bad.contains("Please enter only one *"));
        assertFalse(bad.contains("fn_delete_bad_ip('10.1.*.*')"));
    }

    @Test
    public void sessionValuesAreListedAndDeleted() throws Exception
    {
        String body = ConsoleServer.get("/jstarkconsole/are/are_session.do").body;
        assertTrue(body.contains("zenterel_session"));
        assertTrue(body.contains("Client IP : 127.0.0.1"));
        // Deleting a session value answers with a redirect, and the next view reports no framework
        // session.
        ConsoleServer.Page moved = ConsoleServer.post("/jstarkconsole/are/are_session.do", "del_key=zenterel_session");
        assertEquals(302, moved.status);
        assertTrue(ConsoleServer.get("/jstarkconsole/are/are_session.do").body.contains("No framework session."));
    }

    @Test
    public void cookiesAreListedAndDeleted() throws Exception
    {
        ConsoleServer.start();
        CookieManager jar = (CookieManager)CookieHandler.getDefault();
        HttpCookie flavor = new HttpCookie("flavor", "mint");
        flavor.setPath("/");
        flavor.setDomain("127.0.0.1");
        flavor.setVersion(0);
        // The cookie goes into the default CookieManager's store for the server's address. The
        // page must then list it, and after the delete must not.
        jar.getCookieStore().add(new URI(ConsoleServer.url("/")), flavor);
        assertTrue(ConsoleServer.get("/jstarkconsole/are/are_cookie.do").body.contains("flavor"));
        ConsoleServer.post("/jstarkconsole/are/are_cookie.do", "del_key=flavor");
        assertFalse(ConsoleServer.get("/jstarkconsole/are/are_cookie.do").body.contains("flavor"));
    }
}
