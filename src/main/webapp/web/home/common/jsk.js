/* Shared client script of the console pages: the jskfn_* functions the pages call. */
var jskfn = {
    getId: function(id) { return document.getElementById(id); },
    getName: function(name) { return document.getElementsByName(name); }
};

/* An address below the context path. */
function jskfn_open_url(path) { return jskvar_context + path; }

/* Hides the loading mark that a page submit shows. */
function jskfn_offloading() {
    var o = jskfn.getId("jskid_loading");
    if (o) { o.style.display = "none"; }
}

function jskfn_onloading() {
    var o = jskfn.getId("jskid_loading");
    if (!o && document.body) {
        o = document.createElement("div");
        o.id = "jskid_loading";
        o.className = "jskui_loading";
        o.innerHTML = "Loading...";
        document.body.appendChild(o);
    }
    if (o) { o.style.display = "block"; }
}

/* A script error is logged, never thrown again. */
function jskfn_error(msg, url, line) {
    try { if (window.console) { console.log("error: " + msg + " (" + url + ":" + line + ")"); } } catch (e) {}
    return false;
}

/* A full-page submit in this window. */
function jskfn_document(form) {
    form.target = "_self";
    try { parent.jskfn_onloading(); } catch (e) {}
    form.submit();
}

/* A window centred on the screen; the two flags turn on scroll bars and resizing. */
function jskfn_popup_middle(name, url, width, height, scroll, resize) {
    var left = Math.max(0, Math.floor((screen.width - width) / 2));
    var top = Math.max(0, Math.floor((screen.height - height) / 2));
    var w = window.open(url, name, "width=" + width + ",height=" + height + ",left=" + left + ",top=" + top
        + ",scrollbars=" + (scroll ? "yes" : "no") + ",resizable=" + (resize ? "yes" : "no"));
    if (w) { w.focus(); }
    return w;
}

/* Column borders of the table's first row can be dragged to change the widths. */
function jskfn_resizable_table_init(id, carry) {
    var table = jskfn.getId(id);
    if (!table || !table.rows.length) { return; }
    var cells = table.rows[0].cells;
    for (var i = 0; i < cells.length; i++) {
        (function(th) {
            var grip = document.createElement("div");
            grip.className = "jskui_resize_grip";
            th.style.position = "relative";
            th.appendChild(grip);
            grip.onmousedown = function(ev) {
                ev = ev || window.event;
                var x = ev.clientX, w = th.offsetWidth;
                document.onmousemove = function(e) {
                    e = e || window.event;
                    th.style.width = Math.max(20, w + e.clientX - x) + "px";
                    if (carry) { try { jskfn_scroll_td_resize(); } catch (e2) {} }
                };
                document.onmouseup = function() { document.onmousemove = null; document.onmouseup = null; };
                return false;
            };
        })(cells[i]);
    }
}

/* Row hover marks. */
function jskfn_tr_mouseover(tr) { tr.className += " jskui_tr_over"; }
function jskfn_tr_mouseout(tr) { tr.className = tr.className.replace(/ ?jskui_tr_over/g, ""); }

/* Marks the row as the one selected row of its table. */
function jskfn_tr_click_one(tr) {
    var rows = tr.parentNode.rows;
    for (var i = 0; i < rows.length; i++) { rows[i].className = rows[i].className.replace(/ ?jskui_tr_selected/g, ""); }
    tr.className += " jskui_tr_selected";
}

/* "1234567" gives "1,234,567"; a decimal part is kept. */
function jskfn_comma(v) {
    var s = String(v), sign = "";
    if (s.charAt(0) == "-") { sign = "-"; s = s.substring(1); }
    var parts = s.split(".");
    return sign + parts[0].replace(/\B(?=(\d{3})+(?!\d))/g, ",") + (parts.length > 1 ? "." + parts[1] : "");
}

/*
 * Bar chart over the grid table jskid_chart_grid: jskfn_chart starts it with its title and
 * maximum, each jskfn_chart_init starts a column, jskfn_chart_draw stacks a bar in that column,
 * and jskfn_chart_grid lays the bars out over the grid (again on resize).
 */
var jskvar_chart = null;

function jskfn_chart(title, max, width, gap, height, offset, option, unit) {
    jskvar_chart = { max: Number(max) || 0, width: width, gap: gap, offset: offset, unit: unit || "", columns: [] };
    jskfn.getId("jskid_chart_title").innerHTML = title;
    for (var i = 1; i <= 5; i++) {
        jskfn.getId("jskid_chart_lv" + i).innerHTML = jskfn_comma(Math.round(jskvar_chart.max * i / 5)) + jskvar_chart.unit;
    }
}

function jskfn_chart_init(kind) { jskvar_chart.columns.push({ kind: kind, label: "", bars: [] }); }

function jskfn_chart_draw(value, text, tooltip, color) {
    var col = jskvar_chart.columns[jskvar_chart.columns.length - 1];
    col.bars.push({ value: Number(value) || 0, text: text, tooltip: tooltip, color: color });
}

function jskfn_chart_label(text) { jskvar_chart.columns[jskvar_chart.columns.length - 1].label = text; }

function jskfn_chart_color(i) { return ["#4e79a7", "#59a14f", "#9cc3e6", "#e15759", "#f28e2b", "#76b7b2"][i % 6]; }

function jskfn_chart_grid() {
    var c = jskvar_chart, grid = jskfn.getId("jskid_chart_grid");
    if (!c || !grid) { return; }
    var old = jskfn.getId("jskid_chart_bars");
    if (old) { old.parentNode.removeChild(old); }
    var top = jskfn.getId("jskid_chart_lv5"), zero = grid.rows[grid.rows.length - 1];
    var plot = grid.rows[1].cells[1];
    var y0 = top.offsetTop + grid.offsetTop, base = zero.offsetTop + grid.offsetTop, h = base - y0;
    var layer = document.createElement("div");
    layer.id = "jskid_chart_bars";
    document.body.appendChild(layer);
    for (var i = 0; i < c.columns.length; i++) {
        var col = c.columns[i], x = grid.offsetLeft + plot.offsetLeft + c.offset + i * (c.width + c.gap), y = base;
        for (var j = 0; j < col.bars.length; j++) {
            var b = col.bars[j], bh = c.max > 0 ? Math.max(0, Math.round(h * b.value / c.max)) : 0;
            y -= bh;
            var bar = document.createElement("div");
            bar.className = "jskui_chart_bar";
            bar.title = b.tooltip;
            bar.style.cssText = "left:" + x + "px;top:" + y + "px;width:" + c.width + "px;height:" + bh + "px;background:" + b.color;
            layer.appendChild(bar);
            var t = document.createElement("div");
            t.className = "jskui_chart_text";
            t.innerHTML = b.text;
            t.style.cssText = "left:" + (x + c.width + 4) + "px;top:" + Math.max(y0, y + bh / 2 - 7) + "px";
            layer.appendChild(t);
        }
        var l = document.createElement("div");
        l.className = "jskui_chart_text";
        l.innerHTML = col.label;
        l.style.cssText = "left:" + x + "px;top:" + (base + 4) + "px";
        layer.appendChild(l);
    }
}

/* A notice at the top of the window that goes away by itself; the red one tells of an error. */
function jskfn_alert(msg) { jskfn_notice(msg, "jskui_notice"); }
function jskfn_alert_red(msg) { jskfn_notice(msg, "jskui_notice jskui_notice_red"); }

function jskfn_notice(msg, cls) {
    var o = document.createElement("div");
    o.className = cls;
    o.appendChild(document.createTextNode(msg));
    document.body.appendChild(o);
    setTimeout(function() { if (o.parentNode) { o.parentNode.removeChild(o); } }, 3000);
}

/* Asks; the callback runs only on OK. */
function jskfn_confirm(msg, callback) {
    if (window.confirm(msg)) { callback(); }
}

/* Posts the form into a hidden frame of this page, which stays where it is. */
function jskfn_submit(form) {
    var frame = jskfn.getId("jskid_submit_frame");
    if (!frame) {
        frame = document.createElement("iframe");
        frame.id = frame.name = "jskid_submit_frame";
        frame.style.display = "none";
        document.body.appendChild(frame);
    }
    form.target = "jskid_submit_frame";
    form.submit();
}

/* Called inside a frame: its scrolling list body fills the frame, less delta pixels. */
function jskfn_frame_resize(frameId, delta) {
    var frame = parent.jskfn.getId(frameId), div = jskfn.getId("jskid_scroll_td_div");
    if (!div) { return; }
    div.style.height = Math.max(50, frame.clientHeight + delta - div.offsetTop) + "px";
}

/* The separate header table follows the list body sideways. */
function jskfn_frame_th_left() {
    jskfn.getId("jskid_scroll_th_div").scrollLeft = jskfn.getId("jskid_scroll_td_div").scrollLeft;
}

/* The body table takes the header table's column widths. */
function jskfn_scroll_td_resize() {
    var th = jskfn.getId("jskid_scroll_th"), td = jskfn.getId("jskid_scroll_td");
    if (!th || !td || !th.rows.length || !td.rows.length) { return; }
    td.style.width = th.offsetWidth + "px";
    var h = th.rows[0].cells, d = td.rows[0].cells;
    for (var i = 0; i < h.length && i < d.length; i++) { d[i].style.width = h[i].offsetWidth + "px"; }
}

/* Asynchronous request; the callback always runs, with the XML document (type "XML") or the text, or null on failure. */
function jskfn_ajax(type, method, url, paramset, callback) {
    var xhr = new XMLHttpRequest();
    xhr.open(method.toUpperCase(), url, true);
    xhr.setRequestHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
    xhr.onreadystatechange = function() {
        if (xhr.readyState != 4) { return; }
        var ok = xhr.status == 200;
        callback(!ok ? null : (type == "XML" ? xhr.responseXML : xhr.responseText));
    };
    xhr.send(paramset);
}

/* The text of the first child element of that name, or "". */
function jskfn_ajax_xml_get(node, name) {
    var list = node.getElementsByTagName(name);
    return list.length ? (list[0].textContent || "") : "";
}

/* Hooks a page defines to hear of a picked date or time. */
var jskvar_calendar_name = "";
function jskfn_calendar() {}
function jskfn_time() {}

function jskfn_picker(input) {
    var old = jskfn.getId("jskid_picker");
    if (old) { old.parentNode.removeChild(old); }
    var box = document.createElement("div");
    box.id = "jskid_picker";
    box.className = "jskui_picker";
    var r = input.getBoundingClientRect();
    box.style.left = (r.left + window.pageXOffset) + "px";
    box.style.top = (r.bottom + window.pageYOffset + 2) + "px";
    document.body.appendChild(box);
    return box;
}

function jskfn_pad(n) { return (n < 10 ? "0" : "") + n; }

/* A month calendar under the input; a picked day is written as yyyy-MM-dd. */
function jskfn_calendar_init(input, year, month) {
    var d = /^\d{4}-\d{2}-\d{2}$/.test(input.value) ? new Date(input.value.substring(0, 4), input.value.substring(5, 7) - 1, 1) : new Date();
    if (year != null) { d = new Date(year, month, 1); }
    var y = d.getFullYear(), m = d.getMonth(), box = jskfn_picker(input);
    var html = "<div class=\"jskui_picker_head\"><a data-m=\"-1\">&laquo;</a> " + y + "-" + jskfn_pad(m + 1) + " <a data-m=\"1\">&raquo;</a> <a data-m=\"x\">&times;</a></div><table><tr>";
    var first = new Date(y, m, 1).getDay(), days = new Date(y, m + 1, 0).getDate();
    for (var i = 0; i < first; i++) { html += "<td></td>"; }
    for (var day = 1; day <= days; day++) {
        html += "<td><a data-d=\"" + day + "\">" + day + "</a></td>";
        if ((first + day) % 7 == 0) { html += "</tr><tr>"; }
    }
    box.innerHTML = html + "</tr></table>";
    box.onclick = function(ev) {
        var t = (ev || window.event).target, mv = t.getAttribute("data-m"), dd = t.getAttribute("data-d");
        if (mv == "x") { box.parentNode.removeChild(box); }
        else if (mv) { jskfn_calendar_init(input, y, m + Number(mv)); }
        else if (dd) {
            input.value = y + "-" + jskfn_pad(m + 1) + "-" + jskfn_pad(Number(dd));
            jskvar_calendar_name = input.name || input.id;
            box.parentNode.removeChild(box);
            jskfn_calendar();
        }
    };
}

/* After the field "changed" of a from/to date pair changed, the other end follows so that from <= to. */
function jskfn_calendar_link(count, changed, from, to) {
    var f = jskfn.getId(from), t = jskfn.getId(to);
    if (!f || !t || f.value <= t.value) { return; }
    if (changed == from) { t.value = f.value; } else { f.value = t.value; }
}

/* Hour, minute and second lists under the input; OK writes HH:mm:ss. */
function jskfn_time_init(input) {
    var box = jskfn_picker(input), parts = (input.value || "00:00:00").split(":"), html = "";
    var max = [24, 60, 60];
    for (var k = 0; k < 3; k++) {
        html += "<select id=\"jskid_time_" + k + "\">";
        for (var v = 0; v < max[k]; v++) {
            html += "<option" + (Number(parts[k]) == v ? " selected" : "") + ">" + jskfn_pad(v) + "</option>";
        }
        html += "</select>" + (k < 2 ? ":" : " ");
    }
    box.innerHTML = html + "<button type=\"button\" id=\"jskid_time_ok\">OK</button>";
    jskfn.getId("jskid_time_ok").onclick = function() {
        input.value = jskfn.getId("jskid_time_0").value + ":" + jskfn.getId("jskid_time_1").value + ":" + jskfn.getId("jskid_time_2").value;
        jskvar_calendar_name = input.name || input.id;
        box.parentNode.removeChild(box);
        jskfn_time();
    };
}

/* The frame fills the window below its top edge; the three numbers are further pixels to leave. */
function jskfn_frame_height(frameId, a, b, c) {
    var frame = jskfn.getId(frameId);
    if (!frame) { return; }
    var top = frame.getBoundingClientRect().top + window.pageYOffset;
    frame.style.height = Math.max(100, window.innerHeight - top - a - b - c - 10) + "px";
}
