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
