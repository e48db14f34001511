/*
 * Splits script text into brace-balanced chunks by counting braces, and wraps each chunk in a
 * Function for later name and body lookup.
 */
package pl.torvavik.projects.android.datezone.uncleaned.parsers;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import pl.torvavik.base.common.annotations.NonNull;

public class Tokenizers
{
	// {} blocks
	String p = "(\\{[^}]+?|\\G[^{]*)\\{([^}]+)\\}";
	String regexMatchBlocks =  "(\\([^()]*)*(\\s*\\([^()]*\\)\\s*)+([^()]*\\))*";

	String regexFunctions = "(function)"+regexMatchBlocks;
	Pattern pFunctions = Pattern.compile(regexFunctions);

	String p2r = "(?<=\\{)(?:'[^']*'|[,\\s]+|\\d+)+(?=\\})";
	Pattern p2 = Pattern.compile(p2r);

    @NonNull
    public List<Function> getFunctions(@NonNull String data) {
        List<Function> list = new ArrayList<>();
        int offetStart = 0;
		int l = data.length();
        while(offetStart < l) {
            // -1 until the first opening brace is seen
            int depth = -1;
			for (int i = offetStart; i < l; i++) {
				char c = data.charAt(i);
				if(c == '{') {
					if(depth == -1) {
						depth = 1;
					} else {
						depth++;
					}
				}
				if(c == '}') {
					depth--;
				}
				// When depth returns to zero, a chunk closes. It runs from offetStart, including
				// any text before its first brace, through this "}". Example: "function
				// a(){x}b(){}" yields "function a(){x}" and then "b(){}".
				if(depth==0) {
					int offsetEnd = i + 1;
					String functionString = getFunctionString(data, offetStart, offsetEnd);
					list.add(new Function(functionString));
					offetStart = offsetEnd;
					break;
				}
                // Reaching the end without closing a chunk pushes the offset past the length. That
                // ends the outer loop and drops the trailing text.
                if(i == (l-1)) {
                    offetStart += l;
                }
			}
		}
		return list;
	}

	private String getFunctionString(String data, int offetStart, int offetEnd) {
		return data.substring(offetStart,offetEnd);
	}

}
