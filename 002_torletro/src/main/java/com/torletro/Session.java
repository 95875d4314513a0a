package com.torletro;

import java.util.HashMap;

/**
 * Salva e retoma informações em sessão
 */
public class Session {
	
	/**
	 * Hash que é usado para salvar a sessão
	 */
	private static HashMap<String, Object> sess = new HashMap<String, Object>();
	
	/**
	 * Salva informação em sessão
	 * @param index Nome da variável
	 * @param data Informação que vai ser salva
	 */
	public static void put(String index, Object data){
		// The map is static and not synchronized; writes from several threads need outside
		// locking. A repeated key replaces the earlier value.
		sess.put(index, data);
	}
	
	/**
	 * Busca um objeto em sessão
	 * @param index Nome da variável
	 * @return Informação que contem na variável ou null caso não exista
	 */
	public static Object get(String index){
		// Returns null both for a missing key and for a key stored with null; containsKey tells
		// them apart.
		return sess.get(index);
	}
	
	/**
	 * Busca se uma sessão existe
	 * @param index Nome da variável
	 * @return Se a variável existe
	 */
	public static boolean containsKey(String index){
		return sess.containsKey(index);
	}
}
