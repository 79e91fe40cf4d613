-- Stand-in for the PetCamp central database (replaces the store chain's MySQL server) with the
-- tables that OperacaoBancoPetCamp queries and the example data the till's tests and the README
-- use. Load with: mariadb -uroot < stubs/src/main/resources/stubs/integracao/petcamp.sql
-- Codes: tipo_desconto 0 = subtotal, 1 = item; tipo_utilizacao 0 = reusable, 1 = single use;
-- tipo_aplicacao 0 = percent, 1 = amount; tipo_comportamento 0 = any sale, 1 = only cpfCliente,
-- 2 = any identified customer.
DROP DATABASE IF EXISTS retag;
CREATE DATABASE retag;
DROP DATABASE IF EXISTS centralpetcamp4;
CREATE DATABASE centralpetcamp4;

CREATE TABLE retag.clientes (
  CodCgcCpf VARCHAR(14) NOT NULL PRIMARY KEY,
  Nome VARCHAR(100),
  plu_padrao VARCHAR(5),
  Endereco VARCHAR(100),
  numero_predio VARCHAR(10),
  Bairro VARCHAR(60),
  Cidade VARCHAR(60),
  Fone VARCHAR(20),
  email VARCHAR(100)
);

USE centralpetcamp4;

CREATE TABLE cuponsVoucher (
  cod_voucher BIGINT NOT NULL PRIMARY KEY,
  validade_inicial DATE,
  validade_final DATE,
  minimo_venda DOUBLE,
  tipo_desconto INT,
  tipo_utilizacao INT,
  tipo_aplicacao INT,
  valor_aplicacao DOUBLE,
  limite_utilizacao INT,
  tipo_comportamento INT,
  cod_voucher_alternativo VARCHAR(30),
  loja VARCHAR(10),
  cpfCliente VARCHAR(14),
  codigoProduto VARCHAR(20),
  integrado INT,
  DataInclusao DATE,
  idCampanha INT
);

CREATE TABLE cuponsvoucherDetalhes (
  id INT AUTO_INCREMENT PRIMARY KEY,
  cod_voucher BIGINT NOT NULL,
  cod_produto VARCHAR(20),
  qtd_maxima DOUBLE,
  tipo_aplicacao INT,
  valor_aplicacao DOUBLE,
  cliente VARCHAR(14),
  limite_por_cliente_especifico INT
);

CREATE TABLE cuponsvouchersUtilizados (
  id INT AUTO_INCREMENT PRIMARY KEY,
  cod_voucher BIGINT NOT NULL,
  nroCupom INT,
  nroLoja INT,
  pdv INT,
  voucher VARCHAR(30),
  valor DOUBLE,
  cpf VARCHAR(14),
  idCampanha INT,
  dataInclusao DATETIME,
  integrado INT
);

INSERT INTO retag.clientes VALUES
  ('12345678909', 'MARIA DA SILVA', '1', 'RUA DAS ACACIAS', '45', 'CENTRO', 'SAO PAULO', '11987654321', 'maria@exemplo.com.br');

INSERT INTO cuponsVoucher VALUES
  (1001, '2020-01-01', '2099-12-31', 50, 0, 0, 1, 10.00, 0, 0, 'PET10', '', NULL, NULL, 1, '2026-01-01', 7),
  (1002, '2020-01-01', '2099-12-31', 0, 1, 1, 0, 20.00, 1, 1, 'RACAO20', '1', '12345678909', NULL, 1, '2026-01-01', 8),
  (1003, '2020-01-01', '2021-12-31', 0, 0, 0, 1, 5.00, 0, 0, 'VENCIDO5', '', NULL, NULL, 1, '2020-01-01', 9);

INSERT INTO cuponsvoucherDetalhes (cod_voucher, cod_produto, qtd_maxima, tipo_aplicacao, valor_aplicacao, cliente, limite_por_cliente_especifico) VALUES
  (1002, '7891000100103', 1, 0, 20.00, '12345678909', 1);

CREATE USER IF NOT EXISTS 'petcamp'@'localhost' IDENTIFIED BY 'petcamp';
CREATE USER IF NOT EXISTS 'petcamp'@'127.0.0.1' IDENTIFIED BY 'petcamp';
GRANT ALL ON retag.* TO 'petcamp'@'localhost';
GRANT ALL ON centralpetcamp4.* TO 'petcamp'@'localhost';
GRANT ALL ON retag.* TO 'petcamp'@'127.0.0.1';
GRANT ALL ON centralpetcamp4.* TO 'petcamp'@'127.0.0.1';
FLUSH PRIVILEGES;
