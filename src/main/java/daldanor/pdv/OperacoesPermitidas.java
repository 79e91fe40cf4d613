package daldanor.pdv;

import daldanor.common.persistance.Dao;
import daldanor.daos.GrupoUsuarioOperacaoDao;
import daldanor.entidades.GrupoUsuarioOperacao;
import daldanor.entidades.Operacao;
import daldanor.entidades.Usuario;
import daldanor.entidades.UsuarioGrupo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Operacoes que cada grupo de usuarios pode executar (cadastro GrupoUsuarioOperacao) e validacao
 * da operacao para o status atual do pdv.
 */
public class OperacoesPermitidas implements Initializable {

	private final Map<Integer, Set<Operacao>> operacoesGrupo = new HashMap<>();

	@Override
	public void initialize() {
		// Cleared first, so calling initialize() again reloads the permissions without keeping
		// removed ones.
		operacoesGrupo.clear();
		for (GrupoUsuarioOperacao item : Dao.getDao(GrupoUsuarioOperacaoDao.class).list()) {
			// Rows without a group or without an operation are ignored.
			if (item.getGrupoUsuario() == null || item.getOperacao() == null) continue;
			operacoesGrupo.computeIfAbsent(item.getGrupoUsuario().getId(), k -> new HashSet<>()).add(item.getOperacao());
		}
	}

	/**
	 * A operacao e aceita no status atual do pdv.
	 */
	public boolean operacaoValida(Operacao operacao) {
		return Operacao.operacaoValida(operacao, PdvDaldanor.get().statusAtual());
	}

	/**
	 * A operacao e aceita no status atual e o usuario tem permissao para ela.
	 */
	public boolean operacaoPermitida(Operacao operacao, Usuario usuario) {
		// The status check runs first, and the permission lookup is skipped when the status
		// rejects the operation.
		return operacaoValida(operacao) && operacaoPermitidaUsuario(operacao, usuario);
	}

	/**
	 * Algum grupo do usuario tem a operacao liberada.
	 */
	public boolean operacaoPermitidaUsuario(Operacao operacao, Usuario usuario) {
		// No user, or a user without groups, has no permission.
		if (usuario == null || usuario.getUsuarioGrupos() == null) {
			return false;
		}
		for (UsuarioGrupo grupo : usuario.getUsuarioGrupos()) {
			if (grupo.getGrupoUsuario() == null) continue;
			Set<Operacao> operacoes = operacoesGrupo.get(grupo.getGrupoUsuario().getId());
			if (operacoes != null && operacoes.contains(operacao)) {
				return true;
			}
		}
		return false;
	}
}
