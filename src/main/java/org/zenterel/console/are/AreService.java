/*
 * Contract for the console's query tool: run a paged user query, produce its execution plan, list
 * tablespaces and tables, and report connection metadata; AreServiceFactory picks the
 * implementation.
 */
package org.zenterel.console.are;

import org.zenterel.framework.core.DData;
import org.zenterel.framework.core.DList;
import org.zenterel.framework.core.RequestObject;

public interface AreService {

    public DData getExecuteQuery(RequestObject ro) throws Exception;

    public DList getExplainPlan(RequestObject ro) throws Exception;

    public DList getTableSpace() throws Exception;

    public DList getTables() throws Exception;

    public DData getDatabaseMeta() throws Exception;

    
}
