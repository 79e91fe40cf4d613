/*
 * Stand-in for the TopSistemas native "Cash" library (libCash.so) that WorkFlowTopSistemas loads
 * through JNA. It keeps one TCP connection to the overlay server given to TOPCASH_Inicializacao
 * (the integrations stand-in listens on 127.0.0.1:18091) and sends each call as one text line
 * "FUNCTION|arg|arg...". Build:
 *   gcc -shared -fPIC -O2 -o stubs/src/main/resources/linux-x86-64/libCash.so \
 *       stubs/src/main/java/stubs/integracao/topsistemas/libCash.c
 */
#include <arpa/inet.h>
#include <netdb.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

static int sock = -1;

static void envia(const char *fmt, ...) {
	char linha[2048];
	va_list ap;
	if (sock < 0) {
		return;
	}
	va_start(ap, fmt);
	vsnprintf(linha, sizeof(linha) - 1, fmt, ap);
	va_end(ap);
	strcat(linha, "\n");
	if (send(sock, linha, strlen(linha), MSG_NOSIGNAL) < 0) {
		close(sock);
		sock = -1;
	}
}

#define S(x) ((x) ? (x) : "")

int TOPCASH_Inicializacao(const char *servidor, int porta, int pdv) {
	struct addrinfo dica, *res;
	char sporta[16];
	char resp[8] = {0};
	memset(&dica, 0, sizeof(dica));
	dica.ai_family = AF_INET;
	dica.ai_socktype = SOCK_STREAM;
	snprintf(sporta, sizeof(sporta), "%d", porta);
	if (getaddrinfo(servidor, sporta, &dica, &res) != 0) {
		return 0;
	}
	sock = socket(res->ai_family, res->ai_socktype, 0);
	if (sock < 0 || connect(sock, res->ai_addr, res->ai_addrlen) != 0) {
		freeaddrinfo(res);
		if (sock >= 0) close(sock);
		sock = -1;
		return 0;
	}
	freeaddrinfo(res);
	envia("TOPCASH_Inicializacao|%s|%d|%d", S(servidor), porta, pdv);
	if (recv(sock, resp, sizeof(resp) - 1, 0) <= 0 || resp[0] != '1') {
		return 0;
	}
	return 1;
}

int TOPCASH_Finalizacao(void) {
	envia("TOPCASH_Finalizacao");
	if (sock >= 0) close(sock);
	sock = -1;
	return 1;
}

void TOPCASH_AberturaCaixa(const char *cod, const char *nome, double v) { envia("TOPCASH_AberturaCaixa|%s|%s|%.2f", S(cod), S(nome), v); }
void TOPCASH_FechamentoCaixa(const char *cod, const char *nome, double v) { envia("TOPCASH_FechamentoCaixa|%s|%s|%.2f", S(cod), S(nome), v); }
void TOPCASH_FundoCaixa(const char *cod, const char *nome, double v) { envia("TOPCASH_FundoCaixa|%s|%s|%.2f", S(cod), S(nome), v); }
void TOPCASH_SangriaCaixa(const char *cod, const char *nome, double v) { envia("TOPCASH_SangriaCaixa|%s|%s|%.2f", S(cod), S(nome), v); }
void TOPCASH_TipoCaixa(int cod, const char *nome) { envia("TOPCASH_TipoCaixa|%d|%s", cod, S(nome)); }
void TOPCASH_TipoOperacao(int cod, const char *nome, double v) { envia("TOPCASH_TipoOperacao|%d|%s|%.2f", cod, S(nome), v); }
void TOPCASH_EventoPdv(int cod, const char *desc) { envia("TOPCASH_EventoPdv|%d|%s", cod, S(desc)); }
void TOPCASH_AberturaCupom(const char *num, const char *usu) { envia("TOPCASH_AberturaCupom|%s|%s", S(num), S(usu)); }
void TOPCASH_FechamentoCupom(const char *num, const char *usu, double t) { envia("TOPCASH_FechamentoCupom|%s|%s|%.2f", S(num), S(usu), t); }
void TOPCASH_CancelamentoCupom(const char *num, const char *usu, double t) { envia("TOPCASH_CancelamentoCupom|%s|%s|%.2f", S(num), S(usu), t); }
void TOPCASH_CancelamentoVenda(const char *num, const char *usu, double t) { envia("TOPCASH_CancelamentoVenda|%s|%s|%.2f", S(num), S(usu), t); }
void TOPCASH_DescontoCupom(const char *num, const char *usu, double p, double v) { envia("TOPCASH_DescontoCupom|%s|%s|%.2f|%.2f", S(num), S(usu), p, v); }
void TOPCASH_AcrescimoCupom(const char *num, const char *usu, double p, double v) { envia("TOPCASH_AcrescimoCupom|%s|%s|%.2f|%.2f", S(num), S(usu), p, v); }
void TOPCASH_IdentificacaoCliente(const char *cpf, const char *nome) { envia("TOPCASH_IdentificacaoCliente|%s|%s", S(cpf), S(nome)); }
void TOPCASH_IdentificacaoVendedor(const char *cod, const char *nome) { envia("TOPCASH_IdentificacaoVendedor|%s|%s", S(cod), S(nome)); }
void TOPCASH_IdentificacaoAutorizador(const char *cod, const char *nome) { envia("TOPCASH_IdentificacaoAutorizador|%s|%s", S(cod), S(nome)); }
void TOPCASH_InclusaoItem(const char *cod, const char *desc, double q, const char *un, double vu, double vt, int dig, int bal) {
	envia("TOPCASH_InclusaoItem|%s|%s|%.3f|%s|%.2f|%.2f|%d|%d", S(cod), S(desc), q, S(un), vu, vt, dig, bal);
}
void TOPCASH_CancelamentoItem(const char *cod, const char *desc, double q, const char *un, double vu, double vt, int dig) {
	envia("TOPCASH_CancelamentoItem|%s|%s|%.3f|%s|%.2f|%.2f|%d", S(cod), S(desc), q, S(un), vu, vt, dig);
}
void TOPCASH_ConsultaItem(const char *cod, const char *desc, const char *un, double vu, int dig, int bal) {
	envia("TOPCASH_ConsultaItem|%s|%s|%s|%.2f|%d|%d", S(cod), S(desc), S(un), vu, dig, bal);
}
void TOPCASH_DescontoItem(const char *cod, const char *desc, const char *un, double v) { envia("TOPCASH_DescontoItem|%s|%s|%s|%.2f", S(cod), S(desc), S(un), v); }
void TOPCASH_AcrescimoItem(const char *cod, const char *desc, const char *un, double v) { envia("TOPCASH_AcrescimoItem|%s|%s|%s|%.2f", S(cod), S(desc), S(un), v); }
void TOPCASH_DepartamentoItem(const char *cod, const char *desc) { envia("TOPCASH_DepartamentoItem|%s|%s", S(cod), S(desc)); }
void TOPCASH_ItemNaoCadastrado(const char *cod) { envia("TOPCASH_ItemNaoCadastrado|%s", S(cod)); }
void TOPCASH_LiberaItemManual(const char *motivo) { envia("TOPCASH_LiberaItemManual|%s", S(motivo)); }
void TOPCASH_SubTotal(const char *num, const char *usu, double t) { envia("TOPCASH_SubTotal|%s|%s|%.2f", S(num), S(usu), t); }
void TOPCASH_Pagamento(int cod, const char *desc, double v) { envia("TOPCASH_Pagamento|%d|%s|%.2f", cod, S(desc), v); }
void TOPCASH_Troco(int cod, const char *desc, double v) { envia("TOPCASH_Troco|%d|%s|%.2f", cod, S(desc), v); }
void TOPCASH_AberturaGaveta(void) { envia("TOPCASH_AberturaGaveta"); }
void TOPCASH_PesoBalanca(double peso) { envia("TOPCASH_PesoBalanca|%.3f", peso); }
void TOPCASH_LiberaCarrinhoManual(int cod, const char *desc) { envia("TOPCASH_LiberaCarrinhoManual|%d|%s", cod, S(desc)); }
