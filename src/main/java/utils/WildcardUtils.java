/*
 * Matches a whole name against a pattern by recursive backtracking over both strings.
 */
package utils;

public class WildcardUtils
{
    // true when the whole name matches pattern: '*' is any run of characters, '?' one character
    public static boolean wildcardMatch(String pattern, String name)
    {
        return match(pattern, 0, name, 0);
    }

    private static boolean match(String pattern, int p, String name, int n)
    {
        if (p == pattern.length())
            return n == name.length();
        char c = pattern.charAt(p);
        if (c == '*')
        {
            // '*' tries every split, from an empty run (i == n) up to the rest of the name (i ==
            // length).
            for (int i = n; i <= name.length(); i++)
            {
                if (match(pattern, p + 1, name, i))
                    return true;
            }
            return false;
        }
        // For "a?c" against "abc", 'a' matches, '?' takes 'b', 'c' matches, and both strings end
        // together.
        return n < name.length() && (c == '?' || c == name.charAt(n)) && match(pattern, p + 1, name, n + 1);
    }
}
