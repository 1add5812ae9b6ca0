package org.zenterel.console;

import java.util.Arrays;
import java.util.Collection;

import org.zenterel.framework.core.DList;
import org.zenterel.framework.core.DataBase;
import org.zenterel.framework.core.JConfig;
import org.zenterel.framework.core.ZenteRelService;

/** Points the running webapp's default data source at this machine's MariaDB or PostgreSQL. */
public class Databases
{
    public static Collection<Object[]> both()
    {
        return Arrays.asList(new Object[][]{ { "MARIADB" }, { "POSTGRESQL" } });
    }

    public static void use(String dbms) throws Exception
    {
        ConsoleServer.start();
        JConfig conf = JConfig.getInstance();
        conf.configmap.put("DATABASE.dbms", dbms);
        conf.configmap.put("DATABASE.url", "MARIADB".equals(dbms) ? "jdbc:mariadb://localhost:3306/zenterel" : "jdbc:postgresql://localhost:5432/zenterel?stringtype=unspecified");
    }

    /** A statement that takes about two seconds, with one bound parameter. */
    public static String slowQuery(String dbms)
    {
        return "MARIADB".equals(dbms) ? "select sleep(2) as s from dual where :one!=''" : "select pg_sleep(2) as s where :one!=''";
    }

    /** Runs a statement on the default data source with name, value pairs bound. */
    public static DList sql(String text, String... values) throws Exception
    {
        DataBase db = new ZenteRelService().getDatabase();
        db.query(text);
        db.prepare();
        for( int k = 0; k < values.length; k += 2 ) db.set(values[k], values[k + 1]);
        db.execute();
        return db.getDList();
    }
}
