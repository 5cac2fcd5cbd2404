// 统计页公用脚本：把 App 传来的 JSON 原样显示为文字/表格
function text(v) {
    if (v === null || v === undefined) return "";
    if (typeof v === "object") return JSON.stringify(v);
    return String(v);
}

function el(tag, content) {
    var e = document.createElement(tag);
    if (content !== undefined) e.appendChild(document.createTextNode(text(content)));
    return e;
}

function isRows(v) {
    return Array.isArray(v) && v.length > 0 && v.every(function (r) {
        return r !== null && typeof r === "object" && !Array.isArray(r);
    });
}

function rowsTable(rows) {
    var cols = [];
    rows.forEach(function (r) {
        Object.keys(r).forEach(function (k) { if (cols.indexOf(k) < 0) cols.push(k); });
    });
    var table = el("table"), head = el("tr");
    cols.forEach(function (c) { head.appendChild(el("th", c)); });
    table.appendChild(head);
    rows.forEach(function (r) {
        var tr = el("tr");
        cols.forEach(function (c) { tr.appendChild(el("td", r[c])); });
        table.appendChild(tr);
    });
    return table;
}

function render(data) {
    var box = el("div");
    if (isRows(data)) {
        box.appendChild(rowsTable(data));
    } else if (data !== null && typeof data === "object" && !Array.isArray(data)) {
        var table = el("table");
        Object.keys(data).forEach(function (k) {
            var v = data[k];
            if (isRows(v) || (v !== null && typeof v === "object" && !Array.isArray(v))) {
                box.appendChild(el("h3", k));
                box.appendChild(render(v));
            } else {
                var tr = el("tr");
                tr.appendChild(el("th", k));
                tr.appendChild(el("td", Array.isArray(v) ? v.map(text).join(", ") : v));
                table.appendChild(tr);
            }
        });
        if (table.childNodes.length > 0) box.insertBefore(table, box.firstChild);
    } else {
        box.appendChild(el("p", Array.isArray(data) ? data.map(text).join(", ") : data));
    }
    return box;
}

function show(id, data) {
    var box = document.getElementById(id);
    box.innerHTML = "";
    box.appendChild(render(data));
}

// App 调用：javascript:getData(json)
function getData(data) {
    show("data", data);
}

// App 调用：javascript:setStatDate('开始 至 结束')，空串表示全部时间
function setStatDate(date) {
    document.getElementById("statDate").textContent = "统计时间：" + (date ? date : "全部");
}
