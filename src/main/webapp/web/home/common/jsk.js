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
