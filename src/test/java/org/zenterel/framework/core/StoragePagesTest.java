/*
 * Drives the console pages for upload storage, transfer status, data cache, query cache, revision
 * and class lookup. For the transfer and cache pages, the test puts entries straight into static
 * tables: FileInfoUtils.file_io_table, JCache.entries, and XQuery's private entries map reached by
 * reflection. It then checks that each page shows the entry and that a POST with del_key removes
 * it again.
 */
package org.zenterel.framework.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.zenterel.console.ConsoleServer;
import org.zenterel.framework.core.hs.FileInfoBean;
import org.zenterel.framework.core.hs.FileInfoUtils;
import org.zenterel.framework.core.hs.XQuery;

/** The runtime console's storage, transfer, cache, revision and class pages. */
public class StoragePagesTest
{
    @Test
    public void storageListsTheConfiguredFolderAndStatusTheTransfers() throws Exception
    {
        String storage = ConsoleServer.get("/jstarkconsole/are/are_fileupload_storage.do").body;
        // Expects the configured storage named default, with folder upload/ and a 1 GB limit.
        assertTrue(storage.contains("<td class=\"jskui_left\">default</td>"));
        assertTrue(storage.contains("<td class=\"jskui_left\">upload/</td>"));
        assertTrue(storage.contains("1 GB"));
        // With no transfers, the status page does not show its loading placeholder.
        assertFalse(ConsoleServer.get("/jstarkconsole/are/are_fileupload_status.do").body.contains("loading..."));
        // 500 of 2000 bytes gives 25%, and actiontype 1 is shown as Downloading.
        FileInfoBean bean = new FileInfoBean();
        bean.fileid = "f1";
        bean.filename = "report.log";
        bean.total = 2000;
        bean.current = 500;
        bean.starttime = System.currentTimeMillis() - 1000;
        bean.actiontype = 1;
        FileInfoUtils.file_io_table.put(bean.fileid, bean);
        try
        {
            String status = ConsoleServer.get("/jstarkconsole/are/are_fileupload_status.do").body;
            assertTrue(status.contains("Downloading..."));
            assertTrue(status.contains("report.log"));
            assertTrue(status.contains("25%"));
        }
        finally
        {
            // Removes the entry so that later status pages do not list this transfer.
            FileInfoUtils.file_io_table.remove(bean.fileid);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void cachePagesShowEntriesAndDeleteThem() throws Exception
    {
        JCache.Entry entry = new JCache.Entry();
        entry.id = "member.list";
        entry.list = new DList();
        JCache.entries.put("member-key", entry);
        assertTrue(ConsoleServer.get("/jstarkconsole/are/are_data_cache.do").body.contains("member.list"));
        ConsoleServer.post("/jstarkconsole/are/are_data_cache.do", "del_key=member-key");
        assertFalse(ConsoleServer.get("/jstarkconsole/are/are_data_cache.do").body.contains("member.list"));

        // The constructor and the name field are reached by reflection, and setAccessible opens
        // them. entries is static, so get(null) reads it.
        Class<?> type = Class.forName("org.zenterel.framework.core.hs.XQuery$Entry");
        Constructor<?> make = type.getDeclaredConstructor();
        make.setAccessible(true);
        Object query = make.newInstance();
        Field name = type.getDeclaredField("name");
        name.setAccessible(true);
        name.set(query, "selectMembers");
        Field entries = XQuery.class.getDeclaredField("entries");
        entries.setAccessible(true);
        ((Map<String, Object>)entries.get(null)).put("q1", query);
        assertTrue(ConsoleServer.get("/jstarkconsole/are/are_query_cache.do").body.contains("selectMembers"));
        ConsoleServer.post("/jstarkconsole/are/are_query_cache.do", "del_key=q1");
        assertFalse(ConsoleServer.get("/jstarkconsole/are/are_query_cache.do").body.contains("selectMembers"));
    }

    @Test
    public void revisionChangesTheNextPagesAssetAddresses() throws Exception
    {
        String before = CoreUtils.getRevision();
        // Waits 5 ms so that the new revision is taken at a later moment than the old one.
        Thread.sleep(5);
        // revision=true, with the jskid_submitblock field, renews the revision. Pages rendered
        // after that add it to asset addresses such as jsk.js.
        ConsoleServer.post("/jstarkconsole/are/are_revision_cache.do?revision=true", "jskid_submitblock=");
        String after = CoreUtils.getRevision();
        assertFalse(before.equals(after));
        assertTrue(ConsoleServer.get("/jstarkconsole/are/are_gc.do").body.contains("jsk.js?" + after));
    }

    @Test
    public void classLookupAndAllClasses() throws Exception
    {
        String found = ConsoleServer.get("/jstarkconsole/are/are_class.do?class_name=javax.servlet.http.HttpServlet").body;
        // A found class shows the jar it was loaded from.
        assertTrue(found.contains("javax.servlet-api-3.1.0.jar"));
        assertTrue(ConsoleServer.get("/jstarkconsole/are/are_class.do?class_name=no.such.Thing").body.contains("No data found."));
        // The page always carries the alert script that checks the class name input, even when a
        // class was found.
        assertTrue(found.contains("alert('Please enter the package full name.');"));
        String all = ConsoleServer.get("/jstarkconsole/are/are_all_class.do").body;
        assertTrue(all.contains("org.zenterel.console.are.AreAction"));
        assertTrue(all.contains("org.zenterel.framework.core.DataBase"));
    }
}
