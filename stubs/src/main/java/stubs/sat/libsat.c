/*
 * Stand-in for the SAT-CF-e vendor library (libsat.so): exports the ten functions that
 * SATDaldanorGenerico maps through JNA and hands each call to the Java class
 * stubs.sat.SatDispositivo, found through the calling thread's context class loader (the library
 * is only ever loaded by JNA inside a JVM). Build:
 *   gcc -shared -fPIC -O2 -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *       -o stubs/src/main/resources/linux-x86-64/libsat.so stubs/src/main/java/stubs/sat/libsat.c -ldl
 */
#define _GNU_SOURCE
#include <jni.h>
#include <dlfcn.h>
#include <stdlib.h>
#include <string.h>

typedef jint (*GetVMs)(JavaVM **, jsize, jsize *);

static __thread char *ultimo = NULL;

static const char *guarda(const char *texto) {
	free(ultimo);
	ultimo = strdup(texto);
	return ultimo;
}

static jstring str(JNIEnv *env, const char *s) {
	return s == NULL ? NULL : (*env)->NewStringUTF(env, s);
}

static const char *chama(const char *funcao, int sessao, const char *codigo, const char *a, const char *b, int n) {
	JavaVM *vm;
	jsize total = 0;
	JNIEnv *env;
	int anexou = 0;
	GetVMs get = (GetVMs) dlsym(RTLD_DEFAULT, "JNI_GetCreatedJavaVMs");
	if (get == NULL || get(&vm, 1, &total) != JNI_OK || total < 1)
		return guarda("SAT Erro: nenhuma JVM carregada");
	if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_8) == JNI_EDETACHED) {
		if ((*vm)->AttachCurrentThread(vm, (void **) &env, NULL) != JNI_OK)
			return guarda("SAT Erro: JVM");
		anexou = 1;
	}
	(*env)->PushLocalFrame(env, 32);
	const char *resultado = NULL;
	jclass thread = (*env)->FindClass(env, "java/lang/Thread");
	jobject atual = (*env)->CallStaticObjectMethod(env, thread,
			(*env)->GetStaticMethodID(env, thread, "currentThread", "()Ljava/lang/Thread;"));
	jobject loader = (*env)->CallObjectMethod(env, atual,
			(*env)->GetMethodID(env, thread, "getContextClassLoader", "()Ljava/lang/ClassLoader;"));
	jclass classe = NULL;
	if (loader != NULL) {
		jclass cl = (*env)->FindClass(env, "java/lang/ClassLoader");
		classe = (jclass) (*env)->CallObjectMethod(env, loader,
				(*env)->GetMethodID(env, cl, "loadClass", "(Ljava/lang/String;)Ljava/lang/Class;"),
				(*env)->NewStringUTF(env, "stubs.sat.SatDispositivo"));
	} else {
		classe = (*env)->FindClass(env, "stubs/sat/SatDispositivo");
	}
	if ((*env)->ExceptionCheck(env) || classe == NULL) {
		(*env)->ExceptionClear(env);
		resultado = guarda("SAT Erro: classe stubs.sat.SatDispositivo nao encontrada");
	} else {
		jmethodID m = (*env)->GetStaticMethodID(env, classe, "executa",
				"(Ljava/lang/String;ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;I)Ljava/lang/String;");
		jstring r = (jstring) (*env)->CallStaticObjectMethod(env, classe, m, str(env, funcao), (jint) sessao,
				str(env, codigo), str(env, a), str(env, b), (jint) n);
		if ((*env)->ExceptionCheck(env) || r == NULL) {
			(*env)->ExceptionClear(env);
			resultado = guarda("SAT Erro: falha no emulador");
		} else {
			const char *c = (*env)->GetStringUTFChars(env, r, NULL);
			resultado = guarda(c);
			(*env)->ReleaseStringUTFChars(env, r, c);
		}
	}
	(*env)->PopLocalFrame(env, NULL);
	if (anexou)
		(*vm)->DetachCurrentThread(vm);
	return resultado;
}

const char *ConsultarSAT(int s) { return chama("ConsultarSAT", s, NULL, NULL, NULL, 0); }
const char *ConsultarStatusOperacional(int s, const char *c) { return chama("ConsultarStatusOperacional", s, c, NULL, NULL, 0); }
const char *ConsultarNumeroSessao(int s, const char *c, int n) { return chama("ConsultarNumeroSessao", s, c, NULL, NULL, n); }
const char *ExtrairLogs(int s, const char *c) { return chama("ExtrairLogs", s, c, NULL, NULL, 0); }
const char *TrocarCodigoDeAtivacao(int s, const char *c, int opcao, const char *novo, const char *conf) { return chama("TrocarCodigoDeAtivacao", s, c, novo, conf, opcao); }
const char *EnviarDadosVenda(int s, const char *c, const char *xml) { return chama("EnviarDadosVenda", s, c, xml, NULL, 0); }
const char *CancelarUltimaVenda(int s, const char *c, const char *chave, const char *xml) { return chama("CancelarUltimaVenda", s, c, chave, xml, 0); }
const char *TesteFimAFim(int s, const char *c, const char *xml) { return chama("TesteFimAFim", s, c, xml, NULL, 0); }
const char *ConsultarUltimaSessaoFiscal(int s, const char *c) { return chama("ConsultarUltimaSessaoFiscal", s, c, NULL, NULL, 0); }
const char *AssociarAssinatura(int s, const char *c, const char *cnpjs, const char *assinatura) { return chama("AssociarAssinatura", s, c, cnpjs, assinatura, 0); }
