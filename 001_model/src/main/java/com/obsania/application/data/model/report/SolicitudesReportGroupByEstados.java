/*
 * Read-only row of a grouped report, exposing a sequence, group name and amount.
 */
package com.obsania.application.data.model.report;

import java.math.BigDecimal;

public interface SolicitudesReportGroupByEstados {
    String getSecuencia();
    String getGroupName();
    BigDecimal getCantidad();
}
