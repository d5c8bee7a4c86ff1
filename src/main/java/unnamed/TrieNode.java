package unnamed;

public final class TrieNode {
	/** Строка-ключ узла */
	public String key;
	/** Строка-значение */
	public String value;
	/** Длина ключа в первом символе, затем ключ и значение */
	public char[] encoded;
	/** Символ узла */
	public char symbol;
	/** Левое поддерево */
	public TrieNode leftChild;
	/** Правое поддерево  */
	public TrieNode rightChild;
	
	public final String keySuffix() {
		return new String(encoded, 1, encoded.length - 1);
	}

	public final String valueText() {
		if(encoded[0] != '\u0000') 
			return new String(encoded, encoded[0] + 1, encoded.length - encoded[0] - 1);
		else
			return new String(encoded, 1, encoded.length - 1);
	}
	
	public final boolean matchesPrefix(char[] sub) {
		char len;
		if(encoded[0] == sub[0]) {
			len = encoded[0];
			for(char i = 1; i <= len; i++) {
				if(encoded[i] != sub[i]) return false;
			}
			return true;
		}
		return false;
	}
	
	public final boolean matchesFull(char[] key) {
		char len;
		if((len = (char)encoded.length) == key.length) {
			for(char i = 0; i < len; i++) {
				if(encoded[i] != key[i]) return false;
			}
			return true;
		}
		return false;
	}
}
