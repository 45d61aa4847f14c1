/*
 * The page side of the PDF form viewer's bridge ("Android": PreloadJsInterface / WebAppInterface).
 * PdfDoc reads a plain PDF (uncompressed objects): its pages, their sizes and the AcroForm widgets on them;
 * PdfPage shows one page's fields over a blank page of that size and answers the viewer's calls.
 */
var PdfDoc = (function () {
    var FIELD_TYPES = {TEXT_NUMBER: ['text', 'number'], TEXT_DATETIME: ['text', 'datetime'], TEXT_TIME: ['text', 'time'],
        TEXT_DATE: ['text', 'date'], TEXT_LOCATION: ['text', 'location'], TEXT_ADDRESS: ['text', 'address'],
        TEXT_IMAGE: ['text', 'image'], AUDIO: ['audio', ''], IMAGE: ['image', ''], SIGNATURE: ['image', 'signature'],
        BARCODE_IMAGE: ['image', 'barcode'], QR_CODE_IMAGE: ['image', 'qrcode'], MAP_IMAGE: ['image', 'map']};

    function load(path, done, fail) {
        var xhr = new XMLHttpRequest();
        xhr.open('GET', path, true);
        xhr.responseType = 'arraybuffer';
        xhr.onload = function () {
            if (!xhr.response || !xhr.response.byteLength) { fail('No PDF document at ' + path); return; }
            var bytes = new Uint8Array(xhr.response), text = '';
            for (var i = 0; i < bytes.length; i += 8192) text += String.fromCharCode.apply(null, bytes.subarray(i, i + 8192));
            try { done(parse(text)); } catch (e) { fail('Cannot read the PDF document: ' + e.message); }
        };
        xhr.onerror = function () { fail('Cannot load ' + path); };
        xhr.send();
    }

    function parse(text) {
        var objects = {}, re = /(\d+)\s+\d+\s+obj\b([\s\S]*?)\bendobj/g, m;
        while ((m = re.exec(text))) objects[m[1]] = m[2]; // an incremental update's objects replace the old ones
        if (text.indexOf('%PDF') < 0 || !Object.keys(objects).length) throw new Error('not a PDF document');
        var trailer = text.slice(text.lastIndexOf('trailer')), doc = {pages: [], permissions: null};
        var encrypt = objects[ref(trailer, 'Encrypt')];
        if (encrypt) doc.permissions = permissionFlags(parseInt(value(encrypt, 'P'), 10));
        var root = objects[ref(trailer, 'Root')] || '';
        (function walk(id, box) {
            var o = objects[id] || '';
            box = numbers(array(o, 'MediaBox')) || box;
            if (/\/Type\s*\/Pages\b/.test(o)) refs(array(o, 'Kids')).forEach(function (kid) { walk(kid, box); });
            else doc.pages.push(page(objects, o, doc.pages.length + 1, box || [0, 0, 612, 792]));
        })(ref(root, 'Pages'));
        return doc;
    }

    function page(objects, dict, number, box) {
        var p = {number: number, width: box[2] - box[0], height: box[3] - box[1], fields: []};
        refs(array(dict, 'Annots')).forEach(function (id) {
            var w = objects[id] || '';
            if (!/\/Subtype\s*\/Widget\b/.test(w)) return;
            var all = w + (objects[ref(w, 'Parent')] || ''), rect = numbers(array(w, 'Rect')) || [0, 0, 0, 0];
            var ft = value(all, 'FT'), flags = parseInt(value(all, 'Ff') || '0', 10), f = {
                fieldId: parseInt(id, 10), page: number, name: string(all, 'T') || ('field' + id),
                left: Math.round(Math.min(rect[0], rect[2]) - box[0]), top: Math.round(box[3] - Math.max(rect[1], rect[3])),
                width: Math.round(Math.abs(rect[2] - rect[0])), height: Math.round(Math.abs(rect[3] - rect[1])),
                isUserField: false, isInEditMode: false, canEdit: false, isValid: true, isChanged: false, subtype: ''};
            if (ft === 'Tx') {
                f.type = 'text';
                f.value = string(all, 'V') || '';
                f.isMultiline = (flags & 4096) !== 0;
                if (value(all, 'MaxLen')) f.maxLength = parseInt(value(all, 'MaxLen'), 10);
                f.subtype = /AFDate_/.test(all) ? 'date' : /AFTime_/.test(all) ? 'time' : /AFNumber_/.test(all) ? 'number' : '';
            } else if (ft === 'Btn' && !(flags & 65536)) {
                f.type = (flags & 32768) ? 'radio' : 'checkbox';
                var on = /\/N\s*<<([\s\S]*?)>>/.exec(w), states = on ? on[1].match(/\/[^\s\/<>\[\]()]+/g) || [] : [];
                f.enableValue = (states.map(function (s) { return s.slice(1); }).filter(function (s) { return s !== 'Off'; })[0]) || 'Yes';
                f.disableValue = 'Off';
                f.value = value(all, 'V') === f.enableValue ? f.enableValue : 'Off';
            } else if (ft === 'Ch') {
                f.type = 'dropdown';
                f.value = string(all, 'V') || '';
                f.options = (array(all, 'Opt') || '').match(/\((?:\\.|[^\\)])*\)/g) || [];
                f.options = f.options.map(function (s) { var t = unescape(s); return {title: t, value: t}; });
            } else if (ft === 'Sig') {
                f.type = 'image';
                f.subtype = 'signature';
                f.value = '';
            } else {
                return;
            }
            f.defaultValue = f.value;
            p.fields.push(f);
        });
        return p;
    }

    function permissionFlags(p) {
        var flags = [];
        [3, 4, 5, 6, 9, 10, 11, 12].forEach(function (bit) { if (p & (1 << (bit - 1))) flags.push(1 << (bit - 1)); });
        return flags;
    }
    function ref(dict, key) { var m = new RegExp('/' + key + '\\s+(\\d+)\\s+\\d+\\s+R').exec(dict); return m ? m[1] : null; }
    function array(dict, key) { var m = new RegExp('/' + key + '\\s*\\[([^\\]]*)\\]').exec(dict); return m ? m[1] : null; }
    function refs(list) { var ids = [], re = /(\d+)\s+\d+\s+R/g, m; while (list && (m = re.exec(list))) ids.push(m[1]); return ids; }
    function numbers(list) { return list ? list.trim().split(/\s+/).map(Number) : null; }
    function value(dict, key) { var m = new RegExp('/' + key + '\\s*/?([^\\s/<>\\[\\]()]+)').exec(dict); return m ? m[1] : null; }
    function string(dict, key) { var m = new RegExp('/' + key + '\\s*(\\((?:\\\\.|[^\\\\)])*\\))').exec(dict); return m ? unescape(m[1]) : null; }
    function unescape(s) { return s.slice(1, -1).replace(/\\([nrt()\\])/g, function (a, c) { return {n: '\n', r: '\r', t: '\t'}[c] || c; }); }

    return {load: load, FIELD_TYPES: FIELD_TYPES};
})();

var PdfPage = (function () {
    var page, fields = [], scale = 1, zoom = 1, MAX_ZOOM = 4, loaded = false, editId = null, nextUserId = 100000;
    var SIZES = {text: [150, 20], staticText: [150, 20], image: [150, 80], checkbox: [16, 16], radio: [16, 16], dropdown: [150, 20], audio: [40, 40]};

    function find(id) { for (var i = 0; i < fields.length; i++) if (fields[i].fieldId === id) return fields[i]; return null; }
    function json(f) { return JSON.stringify(f); }
    function report(f, isUserAction) { render(); Android.reportFieldChanged(isUserAction, json(f)); }
    function cleared(f) { return f.type === 'checkbox' || f.type === 'radio' ? f.disableValue : ''; }

    function start() {
        var number = parseInt((/[?&]page=(\d+)/.exec(location.search) || [0, '1'])[1], 10);
        document.getElementById('page').textContent = Android.getLocalString('loadingLabel', 'Loading…');
        PdfDoc.load(Android.getPdfPath(), function (doc) {
            page = doc.pages[number - 1];
            if (!page) { Android.reportError('No page ' + number); return; }
            var mapping = JSON.parse(Android.getMappedFields() || '{}');
            fields = page.fields;
            fields.forEach(function (f) {
                var m = mapping[f.name], t = m && PdfDoc.FIELD_TYPES[m.pdfFieldType];
                if (t && (f.type === 'text' || f.type === t[0])) { f.type = t[0]; f.subtype = t[1]; }
            });
            render();
            Android.pageSizeChanged(number, 0, 0, page.width, page.height);
            Android.scaleChanged(1, zoom, MAX_ZOOM);
            Android.reportProgress(JSON.stringify({total: 1, loaded: 1}));
            loaded = true;
            Android.reportDocumentLoaded(JSON.stringify(fields));
        }, function (message) { Android.reportError(message); });
        document.getElementById('page').addEventListener('click', function (e) {
            if (e.target.id !== 'page' || !page) return;
            var x = (e.clientX + window.scrollX), y = (e.clientY + window.scrollY);
            if (editId !== null) {
                var f = find(editId);
                editId = null;
                if (f) { f.left = Math.round(x / scale); f.top = Math.round(y / scale); report(f, true); }
            } else {
                Android.handleTap(Math.round(e.clientX), Math.round(e.clientY));
            }
        });
    }

    function render() {
        if (!page) return;
        scale = window.innerWidth / page.width * zoom;
        var root = document.getElementById('page');
        root.textContent = '';
        root.style.width = page.width * scale + 'px';
        root.style.height = page.height * scale + 'px';
        fields.forEach(function (f) {
            var el = document.createElement('div');
            el.className = 'field' + (f.selected ? ' selected' : '') + (f.fieldId === editId ? ' editing' : '');
            el.style.left = f.left * scale + 'px';
            el.style.top = f.top * scale + 'px';
            el.style.width = f.width * scale + 'px';
            el.style.height = f.height * scale + 'px';
            el.style.fontSize = (f.fontSize || Math.min(12, f.height * 0.7)) * scale + 'px';
            if (f.type === 'image' && f.value) {
                var img = document.createElement('img');
                img.src = f.value;
                el.appendChild(img);
            } else if (f.type === 'checkbox' || f.type === 'radio') {
                el.textContent = f.value === f.enableValue ? (f.type === 'radio' ? '●' : '✔') : '';
            } else {
                el.textContent = f.value || '';
            }
            el.addEventListener('click', function () { Android.setCurrentField(json(f)); Android.requestChangeValue(json(f)); });
            el.addEventListener('touchstart', function () { Android.interactionWithField(true); });
            el.addEventListener('touchend', function () { Android.interactionWithField(false); });
            root.appendChild(el);
        });
    }

    return {
        start: start,
        setFieldValue: function (id, value) {
            var f = find(id);
            if (!f) return;
            var v = null;
            if (/^\s*\{/.test(value)) { try { v = JSON.parse(value); } catch (e) { v = null; } }
            if (v && v.value !== undefined) {
                f.value = v.value;
                if (v.subtype !== undefined) f.subtype = v.subtype;
                if (v.additionalValues) f.additionalValues = v.additionalValues;
            } else {
                f.value = value;
            }
            f.isChanged = true;
            report(f, true);
        },
        autoFillField: function (id, value) { var f = find(id); if (f) { f.value = f.defaultValue = value; report(f, false); } },
        resetFields: function () { fields.forEach(function (f) { f.value = f.defaultValue || cleared(f); f.isChanged = false; report(f, false); }); },
        clearFields: function () { fields.forEach(function (f) { f.value = cleared(f); f.isChanged = !!f.defaultValue; report(f, false); }); },
        clearField: function (id) { var f = find(id); if (f) { f.value = cleared(f); f.isChanged = true; report(f, true); } },
        removeField: function (id) { fields = fields.filter(function (f) { return f.fieldId !== id; }); render(); Android.reportFieldRemoved(id); },
        setFieldSubtype: function (id, subtype) { var f = find(id); if (f) { f.subtype = subtype; report(f, false); } },
        setFieldOptions: function (id, options) {
            var f = find(id);
            if (!f) return;
            if (options instanceof Array) f.options = options; else { f.name = options.groupName; f.enableValue = options.value; }
            report(f, true);
        },
        setSelected: function (id, selected) { var f = find(id); if (f) { f.selected = selected; render(); } },
        setMultiline: function (id, multiline) { var f = find(id); if (f) { f.isMultiline = multiline; report(f, true); } },
        setFontSize: function (id, size) { var f = find(id); if (f) { f.fontSize = size; report(f, true); } },
        zoom: function (factor) { zoom = Math.max(1, Math.min(MAX_ZOOM, zoom * factor)); render(); Android.scaleChanged(1, zoom, MAX_ZOOM); },
        restoreState: function (state) {
            JSON.parse(state).forEach(function (saved) {
                var f = find(saved.fieldId);
                if (!f) { f = {isInEditMode: false, canEdit: true, isValid: true, disableValue: 'Off'}; fields.push(f); }
                for (var key in saved) if (saved.hasOwnProperty(key)) f[key] = saved[key];
                f.canEdit = f.isUserField;
                nextUserId = Math.max(nextUserId, f.fieldId + 1);
            });
            render();
            Android.reportStateRestored();
        },
        getRadioGroups: function () {
            var groups = [];
            fields.forEach(function (f) { if (f.type === 'radio' && groups.indexOf(f.name) < 0) groups.push(f.name); });
            return JSON.stringify(groups);
        },
        addUserField: function (type, params) {
            var size = SIZES[type] || [150, 20], f = {
                fieldId: nextUserId++, page: page.number, type: type, subtype: params.subtype || '',
                left: Math.round((params.x !== undefined ? params.x + window.scrollX : 20) / scale),
                top: Math.round((params.y !== undefined ? params.y + window.scrollY : 20) / scale) + (params.offset || 0),
                width: size[0], height: size[1], isUserField: true, isInEditMode: false, canEdit: true, isValid: true,
                isChanged: false, name: params.groupName || (type + nextUserId), value: ''};
            if (type === 'checkbox' || type === 'radio') { f.enableValue = params.enableValue || 'Yes'; f.disableValue = 'Off'; f.value = 'Off'; }
            if (type === 'dropdown') f.options = [];
            if (type === 'text') f.isMultiline = false;
            f.defaultValue = '';
            fields.push(f);
            render();
            Android.notifyFieldAdded(json(f));
        },
        editSizeAndPosition: function (id, on) { editId = on ? id : null; render(); },
        isPageLoaded: function () { return String(loaded); }
    };
})();

/* the calls of PdfPageView / WebAppInterface */
function setFieldValue(id, value) { PdfPage.setFieldValue(id, value); }
function autoFillField(id, value) { PdfPage.autoFillField(id, value); }
function resetFields() { PdfPage.resetFields(); }
function clearFields() { PdfPage.clearFields(); }
function clearField(id) { PdfPage.clearField(id); }
function removeField(id) { PdfPage.removeField(id); }
function setFieldSubtype(id, subtype) { PdfPage.setFieldSubtype(id, subtype); }
function setFieldOptions(id, options) { PdfPage.setFieldOptions(id, options); }
function setSelected(id, selected) { PdfPage.setSelected(id, selected); }
function setMultiline(id, multiline) { PdfPage.setMultiline(id, multiline); }
function setFontSize(id, size) { PdfPage.setFontSize(id, size); }
function zoomIn() { PdfPage.zoom(1.25); }
function zoomOut() { PdfPage.zoom(0.8); }
function restoreState(state) { PdfPage.restoreState(state); }
function getRadioGroups() { return PdfPage.getRadioGroups(); }
function addUserField(type, params) { PdfPage.addUserField(type, params); }
function addMultipleUserFields(type, params) {
    (params.controls || []).forEach(function (c, i) {
        PdfPage.addUserField(type, {x: params.x, y: params.y, offset: i * 24, enableValue: c.enableValue, groupName: c.groupName});
    });
}
function editSizeAndPosition(id, on) { PdfPage.editSizeAndPosition(id, on); }
function isPageLoaded() { return PdfPage.isPageLoaded(); }
function pauseRender() { }
function resumeRender() { }
