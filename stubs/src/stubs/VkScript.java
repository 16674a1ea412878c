// Stand-in helper: interprets the VKScript that the program sends to the API method `execute`
// (var, return, API.x.y({...}) calls, arrays, objects, indexing, .field, @.field projection,
// + - * / on numbers and + on strings). Each API call goes to the stand-in's own API.
package stubs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class VkScript {
    /** Runs one API method for the script; throws StandIn.ApiError on failure. */
    public interface Api { Object call(String method, Map<String, String> params); }

    private final List<String> tok = new ArrayList<>();
    private int p;
    private final Map<String, Object> vars = new HashMap<>();
    private final Api api;

    private VkScript(String code, Api api) {
        this.api = api;
        int i = 0, n = code.length();
        while (i < n) {
            char c = code.charAt(i);
            if (Character.isWhitespace(c)) { i++; continue; }
            int b = i;
            if (Character.isLetter(c) || c == '_') {
                while (i < n && (Character.isLetterOrDigit(code.charAt(i)) || code.charAt(i) == '_')) i++;
            } else if (Character.isDigit(c)) {
                while (i < n && (Character.isDigit(code.charAt(i)) || code.charAt(i) == '.')) i++;
            } else if (c == '"' || c == '\'') {
                i++;
                while (i < n && code.charAt(i) != c) i += code.charAt(i) == '\\' ? 2 : 1;
                i++;
            } else i++;
            tok.add(code.substring(b, Math.min(i, n)));
        }
    }

    /**
     * Only var, return and bare expressions are parsed here, so a script using if or while fails
     * with error 12, although VK's execute accepts both.
     */
    public static Object run(String code, Api api) {
        VkScript s = new VkScript(code, api);
        while (s.p < s.tok.size()) {
            String t = s.next();
            if (t.equals(";")) continue;
            if (t.equals("return")) return s.expr();
            if (t.equals("var")) {
                String name = s.next();
                s.expect("=");
                s.vars.put(name, s.expr());
            } else { s.p--; s.expr(); }
        }
        return null;
    }

    private String peek() { return p < tok.size() ? tok.get(p) : ""; }
    private String next() {
        if (p >= tok.size()) throw new StandIn.ApiError(12, "Unable to compile code: unexpected end");
        return tok.get(p++);
    }
    private void expect(String t) {
        if (!next().equals(t)) throw new StandIn.ApiError(12, "Unable to compile code: '" + t + "' expected at token " + p);
    }

    private Object expr() {
        Object v = term();
        while (peek().equals("+") || peek().equals("-")) {
            String op = next();
            Object r = term();
            if (op.equals("+") && !(v instanceof Number && r instanceof Number)) v = str(v) + str(r);
            else v = arith(op, v, r);
        }
        return v;
    }

    private Object term() {
        Object v = unary();
        while (peek().equals("*") || peek().equals("/") || peek().equals("%")) {
            String op = next();
            v = arith(op, v, unary());
        }
        return v;
    }

    private Object unary() {
        if (peek().equals("-")) { next(); return arith("-", 0L, unary()); }
        return postfix(primary());
    }

    private static Object arith(String op, Object a, Object b) {
        if (!(a instanceof Number) || !(b instanceof Number)) throw new StandIn.ApiError(12, "Runtime error: number expected for " + op);
        if (a instanceof Long && b instanceof Long && !op.equals("/")) {
            long x = (Long) a, y = (Long) b;
            return op.equals("+") ? x + y : op.equals("-") ? x - y : op.equals("*") ? x * y : x % y;
        }
        double x = ((Number) a).doubleValue(), y = ((Number) b).doubleValue();
        return op.equals("+") ? x + y : op.equals("-") ? x - y : op.equals("*") ? x * y : op.equals("/") ? x / y : x % y;
    }

    static String str(Object v) {
        if (v == null) return "";
        if (v instanceof Double && (Double) v == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
        if (v instanceof Map || v instanceof List) return Json.write(v);
        return v.toString();
    }

    @SuppressWarnings("unchecked")
    private Object postfix(Object v) {
        while (true) {
            String t = peek();
            if (t.equals(".")) {
                next();
                v = field(v, next());
            } else if (t.equals("@")) {
                next(); expect(".");
                String name = next();
                List<Object> out = new ArrayList<>();
                if (v instanceof List) for (Object e : (List<Object>) v) out.add(field(e, name));
                v = out;
            } else if (t.equals("[")) {
                next();
                Object i = expr();
                expect("]");
                if (v instanceof List && i instanceof Number) {
                    List<Object> l = (List<Object>) v;
                    int k = ((Number) i).intValue();
                    v = k >= 0 && k < l.size() ? l.get(k) : null;
                } else v = field(v, str(i));
            } else return v;
        }
    }

    @SuppressWarnings("unchecked")
    private static Object field(Object v, String name) {
        return v instanceof Map ? ((Map<String, Object>) v).get(name) : null;
    }

    private Object primary() {
        String t = next();
        char c = t.charAt(0);
        if (Character.isDigit(c)) return Json.number(t);
        if (c == '"' || c == '\'') return Json.parse('"' + t.substring(1, t.length() - 1).replace("\\'", "'") + '"');
        if (t.equals("(")) { Object v = expr(); expect(")"); return v; }
        if (t.equals("[")) {
            List<Object> l = new ArrayList<>();
            while (!peek().equals("]")) {
                l.add(expr());
                if (peek().equals(",")) next();
            }
            next();
            return l;
        }
        if (t.equals("{")) {
            Map<String, Object> m = new LinkedHashMap<>();
            while (!peek().equals("}")) {
                String k = next();
                if (k.startsWith("\"") || k.startsWith("'")) k = k.substring(1, k.length() - 1);
                expect(":");
                m.put(k, expr());
                if (peek().equals(",")) next();
            }
            next();
            return m;
        }
        if (t.equals("true")) return Boolean.TRUE;
        if (t.equals("false")) return Boolean.FALSE;
        if (t.equals("null")) return null;
        if (t.equals("API")) {
            StringBuilder method = new StringBuilder();
            while (peek().equals(".")) {
                next();
                if (method.length() > 0) method.append('.');
                method.append(next());
            }
            expect("(");
            Object arg = peek().equals(")") ? null : expr();
            expect(")");
            Map<String, String> params = new LinkedHashMap<>();
            if (arg instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) arg).entrySet()) {
                    String s = param(e.getValue());
                    if (s != null) params.put((String) e.getKey(), s);
                }
            }
            // Every call in the script is forwarded with no cap on how many calls one script
            // makes, unlike VK's execute, which rejects a script that makes more than 25 API
            // calls.
            return api.call(method.toString(), params);
        }
        if (Character.isLetter(c) || c == '_') {
            if (!vars.containsKey(t)) throw new StandIn.ApiError(12, "Runtime error: undefined variable " + t);
            return vars.get(t);
        }
        throw new StandIn.ApiError(12, "Unable to compile code: unexpected '" + t + "'");
    }

    /** An argument as the API gets it: arrays become comma lists, booleans 1/0. */
    private static String param(Object v) {
        if (v == null) return null;
        if (v instanceof Boolean) return (Boolean) v ? "1" : "0";
        if (v instanceof List) {
            StringBuilder b = new StringBuilder();
            for (Object e : (List<?>) v) {
                if (e == null || e instanceof Map || e instanceof List) continue;
                if (b.length() > 0) b.append(',');
                b.append(str(e));
            }
            return b.toString();
        }
        return str(v);
    }
}
