/*
 * Declares the seven APM console queries that each DBMS-specific service implements: event counts,
 * a time-bucketed graph, paged event and per-program lists, and full records by key, each reading
 * its inputs from the RequestObject.
 */
package org.zenterel.console.apm;

import org.zenterel.framework.core.DData;
import org.zenterel.framework.core.DList;
import org.zenterel.framework.core.RequestObject;

public interface ApmService {

    public DData getMonitorCount(RequestObject ro) throws Exception;

    public DList getGraphList(RequestObject ro) throws Exception;

    public DList getDetailList(RequestObject ro) throws Exception;

    public DData getProgramsCount(RequestObject ro) throws Exception;

    public DList getProgramsList(RequestObject ro) throws Exception;

    public DList getDetailInfoM(RequestObject ro) throws Exception;

    public DList getDetailInfoP(RequestObject ro) throws Exception;

}
