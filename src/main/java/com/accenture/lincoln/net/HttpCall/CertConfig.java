/*
 * Holds the settings that trustCertHosts in HttpCall reads: a trust mode, plus optional
 * certificate bytes, PKCS12 key bytes and a password; a new instance means TRUST_ALL with no
 * material.
 */
package com.accenture.lincoln.net.HttpCall;

public class CertConfig {

	public enum CertType {
		/**
		 * TrustAll 
		 */
		TRUST_ALL,
		/**
		 * Server's Certificate 
		 */
		SERVER_CERT,
		/**
		 * Server's and Client's Certificate
		 */
		MUTUAL_AUTH
	}

	public CertType type;
	public byte[]   serverCert;
	public byte[]   privateKey;
	public char[]   privateKeyPassword;
	
	public CertConfig() {
		type = CertType.TRUST_ALL;
		serverCert = null;
		privateKey = null;
		privateKeyPassword = null;
	}
}
