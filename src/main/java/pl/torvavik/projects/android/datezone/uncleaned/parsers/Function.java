/*
 * Wraps one chunk of script text and lazily cuts it into a definition, running from the keyword
 * "function" through the first ")" after it, and a body, taken between the first "{" and the last
 * "}". Each part is cached once found, and the name read from the definition lets findFunction
 * pick a chunk from a list.
 */
package pl.torvavik.projects.android.datezone.uncleaned.parsers;

import java.util.Iterator;
import java.util.List;

public class Function
{
	private String _whole;
	private String _definition;
	private String _body;

	public Function(String definition, String body)
	{
		_definition = definition;
		_body = body;
	}
	public Function(String function)
	{
		_whole = function;
	}



	public String getBody() {
		if(_body == null && _whole != null) {
			// Example: "function f(a){x{y}}" gives the body "x{y}". With no brace pair the body
			// stays null.
			int s = _whole.indexOf("{");
			int e = _whole.lastIndexOf("}");
			if(s != -1 && e > s) {
				_body = _whole.substring(s+1, e);
			}
		}
		return _body;
	}

	private String getDefinition() {
		if(_definition == null) {
			int s = _whole.indexOf("function");
			int e = _whole.indexOf(")",s)+1;
			// Without the keyword, or without a ")" after it, this yields null, which makes
			// isFunction false.
			_definition = (s != -1 && e != 0 ) ? _whole.substring(s, e) : null;
		}
		return _definition;
	}

	public String getName() {
		String functionName = null;
		if(isFunction()) {
			String definition = getDefinition();
			int s = definition.indexOf("function");
			int e1 = definition.indexOf("(");
			int e2 = definition.indexOf(")");
			functionName = definition.substring(s + "function".length(), e1);
		}
		return functionName != null ?
				functionName.trim() : null;
	}

	public boolean isFunctionByName(String nameToMatch) {
		return getName().compareToIgnoreCase(nameToMatch) == 0;
	}

	public boolean isFunction() {
		return getDefinition() != null;
	}

	/**
	 * Returns the first chunk whose name equals the given one, ignoring case, or null when none
	 * matches or the list is empty.
	 */
	public static Function findFunction(List<Function> functions, String functionNameToFind) {
		Function matchedFunction = null;
		for (Function function : functions) {
			if(function.isFunction()) {
				if(function.isFunctionByName(functionNameToFind)) {
					matchedFunction = function;
					break;
				}
			}
		}
		return matchedFunction;
	}
}
